/*
 * Opens the app's single SQLite database and creates its four fixed device tables the first time
 * the file is created. getInstance hands out one shared helper built on the application context.
 * CustomKeySqliteManager uses that helper to keep its per-name key tables in the same file.
 */
package com.belbera.ismart.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "telbevan";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;

    // 建表语句
    private static final String CREATE_SOCKET_TABLE = "CREATE TABLE if not exists socket(category text default 'socket', serial_number text ,"
            + "location text,sublocation text,name text, code text, addtofavourite text default '0',primary key(serial_number)   )";
    /**
     * serial_number is the primary key, so a second remote with the same serial number fails to
     * insert. addtofavourite defaults to the string '0'.
     */
    private static final String CREATE_REMOTE_TABLE = "CREATE TABLE if not exists remote(category text default 'remote', remotetype text, location text,"
            + "sublocation text,serial_number text, name text, code text," + "addtofavourite text default '0',primary key(serial_number))";
    private static final String CREATE_LOCATION_TABLE = "CREATE TABLE if not exists tbl_location(Id INTEGER PRIMARY KEY AUTOINCREMENT, locationtype text,"
            + "locationname text,correspondlocation text,image text )";
    /**
     * Holds one row per serial number, with its category and code.
     */
    private static final String CREATE_ALL_DEVICES_LIST_TABLE = "CREATE TABLE if not exists all_devices_list(serial_number text,category text,code text,primary key(serial_number))";

    // 单例
    static DatabaseHelper mInstance = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SOCKET_TABLE);
        db.execSQL(CREATE_REMOTE_TABLE);
        db.execSQL(CREATE_LOCATION_TABLE);
        db.execSQL(CREATE_ALL_DEVICES_LIST_TABLE);
    }

    /**
     * Drops only the four fixed tables; custom key tables created by CustomKeySqliteManager stay
     * in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists socket");
        db.execSQL("drop table if exists remote");
        db.execSQL("drop table if exists tbl_location");
        db.execSQL("drop table if exists all_devices_list");
    }

    /**
     * Removes the whole database file, custom key tables included. Returns false if nothing was
     * deleted.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * 获得单例的DatabaseHelper
     */
    public static DatabaseHelper getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the helper exists, and the
        // inner test stops two threads that both passed the outer test from each building one.
        // Using the application context keeps an Activity from being held by the static field.
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }
}
