/*
 * Stores and reads smart-device records in SQLite tables, mainly a fixed "socket" table, a
 * "remote" table, and per-caller tables whose names are passed in. Every method opens a database
 * handle, does one insert, update, delete, query or DDL statement, and closes the handle before
 * returning, so no connection state is kept between calls. The query methods turn each cursor row
 * into a DeviceItem and rewrite display names by language. A row with serial "000000" is treated
 * as a placeholder: two readers insert it into an empty table, and the filtering readers leave it
 * out of their results.
 */
package com.belbera.ismart.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.AppUtils;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper whose static methods all key rows by the serial_number column; table and column
 * names are written as literals in each method, so a schema change must be matched in every method
 * that touches the column.
 */
public class SocketDeviceManager {
    // 向数据库插入一条设备记录
    public static void addDevice(Context context, String serial_number, String name, String code) {
        // Location and sublocation are stored as empty strings, so rows added here match
        // AllRoomsocketDevice only when its notadd and ifroom arguments are also "".
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serial_number);
        values.put("name", name);
        values.put("code", code);
        values.put("location", "");
        values.put("sublocation", "");
        db.insert("socket", null, values);
        db.close();
    }

    /**
     * Same insert into "socket" as addDevice, but the caller supplies location and sublocation; no
     * check for an existing serial is made, so calling twice with one serial stores two rows.
     */
    public static void addSocketDevices(Context context, String serial_number, String name, String code, String location, String sublocation) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serial_number);
        values.put("name", name);
        values.put("code", code);
        values.put("location", location);
        values.put("sublocation", sublocation);
        db.insert("socket", null, values);
        db.close();
    }

    public static void addRemoteDevices(Context context, String serial_number, String name, String code, String Category, String location, String sublocation) {
        // Writes to the "remote" table, the only method here that also fills the category column
        // from its argument; none of the readers below query this table by name.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serial_number);
        values.put("name", name);
        values.put("code", code);
        values.put("category", Category);
        values.put("location", location);
        values.put("sublocation", sublocation);
        db.insert("remote", null, values);
        db.close();
    }

    // 根据设备序列号查询数据库中有无此设备的秘钥，有就返回，没有就返回null
    public static String queryDeviceCode(Context context, String did) {
        // Stays null unless a matching row is read, which is how callers tell "no such device"
        // apart from a stored code.
        String code = null;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("socket", new String[]{"code"},
                "serial_number = ?", new String[]{did}, null, null, null);
        if (cursor != null) {
            int getcursor = cursor.getCount();
            if (getcursor != 0) {
                // Every matching row overwrites code, so with duplicate serials the code of the
                // last row the cursor returns is the one returned.
                while (cursor.moveToNext()) {
                    int column_codeIndex = cursor.getColumnIndex("code");
                    code = cursor.getString(column_codeIndex);

                }
            }
            cursor.close();
            db.close();
            return code;
        } else {
            db.close();
            return code;
        }
    }

    // 根据设备序列号查询数据库中此设备的名称，有就返回，没有就返回null
    public static String queryDeviceName(Context context, String did) {
        String name = null;
        // A null serial returns null at once, without opening the database.
        if (did == null) {
            return name;
        } else {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = db.query("socket", new String[]{"name"},
                    "serial_number = ?", new String[]{did}, null, null, null);
            if (cursor != null) {
                int getcursor = cursor.getCount();
                if (getcursor != 0) {
                    while (cursor.moveToNext()) {
                        int column_nameIndex = cursor.getColumnIndex("name");
                        name = cursor.getString(column_nameIndex);//设备名
                        Lg.d("Sqlite", "---------name---1--->" + name);
                        // Normalises the stored name by language: when AppUtils.isZh is true,
                        // "WiFi Smart Socket" becomes ""; otherwise an empty name becomes "WiFi
                        // Smart Socket". Example: a stored "" is returned as "WiFi Smart Socket"
                        // only on the non-Chinese path.
                        if (AppUtils.isZh(context)) {
                            if (TextUtils.equals(name, "WiFi Smart Socket")) {
                                name = "";
                            }
                        } else {
                            if (TextUtils.equals(name, "")) {
                                name = "WiFi Smart Socket";
                            }
                        }
                    }
                }
                Lg.d("Sqlite", "---------name---2--->" + name);
                cursor.close();
                db.close();
                return name;
            } else {
                db.close();
                Lg.d("Sqlite", "---------name----3-->" + name == null ? "null" : name);
                return name;
            }
        }
    }

    // 向数据库插入一条设备记录
    public static void addSocketDevice(Context context, String socketDid, String socketName, String socketCode, String index, String tableName) {
        // Writes to the table the caller names, which must have an indexs column; tables made by
        // createTable have one, while the socket schema is not shown here.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // Prefixing "" turns a null serial into the text "null"; deleteSocketDevice and the
        // tablename update methods use the same prefix, so rows stored this way can still be
        // matched by them.
        values.put("serial_number", "" + socketDid);
        values.put("name", socketName);
        values.put("code", socketCode);
        // indexs is stored as the given text; querySocketDevice reads it back with getInt, so it
        // should hold a number.
        values.put("indexs", index);
        db.insert(tableName, null, values);
        db.close();
    }

    // 根据设备did从数据库删除提供本地记录
    public static void deleteDevice(Context context, String did) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Deletes every row with this serial in "socket", duplicates included; an unknown serial
        // deletes nothing.
        db.delete("socket",
                "serial_number = ?", new String[]{did});
        db.close();
    }

    public static void deleteSocketDevice(Context context, String did, String tablename) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.delete(tablename, "serial_number = ?", new String[]{"" + did});
        db.close();
    }

    // 更新指定的did更新名字+秘钥
    public static void updateDevice(Context context, String did, String name, String code) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // serial_number is written back with the same value it is matched on, so the key of the
        // row does not change.
        values.put("serial_number", did);
        values.put("name", name);
        values.put("code", code);
        // Only rows already present are changed; for an unknown serial nothing is updated and no
        // row is inserted.
        db.update("socket", values,
                "serial_number = ?", new String[]{did});
        db.close();
    }


    //更新fav字段
    public static void updateSocketDevice(Context context, String did, String favvalue) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", did);
        // The stored text is compared exactly by queryAllSocketDevice, which treats a row as a
        // favourite only when this value is the four characters '1' including the single quotes.
        values.put("addtofavourite", favvalue);
        db.update("socket", values, "serial_number = ?", new String[]{did});
        db.close();
    }

    public static void updateDeviceName(Context context, String sn, String name) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        // Rewrites only name (and the same serial), leaving code, location and favourite state as
        // they were.
        values.put("serial_number", sn);
        values.put("name", name);
        db.update("socket", values, "serial_number = ?", new String[]{sn});
        db.close();
    }

    /**
     * Same update as updateDevice but against a caller-named table, using the "" prefix so a null
     * serial matches rows stored by addSocketDevice.
     */
    public static void updateSocketDevice(Context context, String did, String name, String code, String tablename) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", "" + did);
        values.put("name", name);
        values.put("code", code);
        db.update(tablename, values, "serial_number = ?", new String[]{"" + did});
        db.close();
    }

    /**
     * Name-only variant of the update above for a caller-named table.
     */
    public static void updateSocketDeviceName(Context context, String did, String name, String tablename) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", "" + did);
        values.put("name", name);
        db.update(tablename, values, "serial_number = ?", new String[]{"" + did});
        db.close();
    }

    // 搜索数据库中存有的已配置设备（跳过"000000"占位记录），返回设备列表
    public static List<DeviceItem> ConfiguredSocketsqueryAllDevice(Context context, boolean isZh) {
        // Opens through a newly built DatabaseHelper rather than the shared getInstance used by
        // the write methods.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor =
                db.query("socket", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<>();
        if (cursor != null) {
            int getcursor = cursor.getCount();
            if (getcursor != 0) {
                while (cursor.moveToNext()) {
                    DeviceItem device = null;
                    String did = null;
                    int column_snIndex = cursor.getColumnIndex("serial_number");
                    did = cursor.getString(column_snIndex);//设备号
                    int column_nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(column_nameIndex);//设备名
                    int column_codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(column_codeIndex);//秘钥
                    int column_CATEGORYindex = cursor.getColumnIndex("category");
                    String category = cursor.getString(column_CATEGORYindex);
                    int column_LOCATIONindex = cursor.getColumnIndex("location");
                    String loction = cursor.getString(column_LOCATIONindex);
                    int column_SUBLOCATIONindex = cursor.getColumnIndex("sublocation");
                    String sublocation = cursor.getString(column_SUBLOCATIONindex);

                    int column_ADDTOFAVOURITE = cursor.getColumnIndex("addtofavourite");
                    String add_favourite = cursor.getString(column_ADDTOFAVOURITE);
                    // When isZh is true, both "add device" and "WiFi Smart Socket" become "";
                    // otherwise an empty name becomes "add device". Example: a stored "" is shown
                    // as "add device" on the non-Chinese path.
                    if (isZh) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Socket".equals(name)) {
                            name = "";
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Socket";
                        }
                    }
                    // Rows with a null serial or the placeholder serial "000000" (in any letter
                    // case) are left out, so an empty list means no configured devices.
                    if (did != null && !did.equalsIgnoreCase("000000")) {
                        device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                        list.add(device);
                    }
                }
            }
            cursor.close();
            db.close();
            // Returns an empty list, not null, when the table has no usable rows; null comes only
            // from the branch where the cursor itself is null.
            Log.i("", list + "");
            return list;
        } else {
            db.close();
            return null;
        }
    }

    // 搜索数据库中存有的所有设备，返回设备列表；表为空时插入"000000"占位记录
    public static List<DeviceItem> queryAllDevice(Context context, boolean isZh) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor =
                db.query("socket", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<>();
        if (cursor != null) {
            int getcursor = cursor.getCount();
            // Applies the same language renaming as ConfiguredSocketsqueryAllDevice, but keeps
            // every row, including the "000000" placeholder.
            if (getcursor != 0) {
                while (cursor.moveToNext()) {
                    DeviceItem device = null;
                    String did = null;
                    int column_snIndex = cursor.getColumnIndex("serial_number");
                    did = cursor.getString(column_snIndex);//设备号
                    int column_nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(column_nameIndex);//设备名
                    int column_codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(column_codeIndex);//秘钥
                    int column_CATEGORYindex = cursor.getColumnIndex("category");
                    String category = cursor.getString(column_CATEGORYindex);
                    int column_LOCATIONindex = cursor.getColumnIndex("location");
                    String loction = cursor.getString(column_LOCATIONindex);
                    int column_SUBLOCATIONindex = cursor.getColumnIndex("sublocation");
                    String sublocation = cursor.getString(column_SUBLOCATIONindex);
                    int column_ADDTOFAVOURITE = cursor.getColumnIndex("addtofavourite");
                    String add_favourite = cursor.getString(column_ADDTOFAVOURITE);
                    if (isZh) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Socket".equals(name)) {
                            name = "";
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Socket";
                        }
                    }
                    device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                    list.add(device);
                }
            } else {
                DeviceItem item;
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                if (isZh) {
                    item = new DeviceItem("000000", "", "123456");
                    list.add(item);
                    values.put("name", "");
                } else {
                    // On the non-Chinese path the returned item is named "add device" while the
                    // stored row gets "Add Device"; the language checks compare names
                    // case-sensitively, so the two spellings are handled differently on later
                    // reads.
                    item = new DeviceItem("000000", "add device", "123456");
                    list.add(item);
                    values.put("name", "Add Device");
                }
                values.put("code", "123456");
                // The insert runs while the cursor from the earlier query is still open; the
                // cursor is closed only after this branch.
                db.insert("socket", null, values);
            }
            cursor.close();
            db.close();
            Log.i("", list + "");
            return list;
        } else {
            db.close();
            return null;
        }
    }

    // 按子位置和位置筛选指定表中的设备，返回设备列表
    public static List<DeviceItem> AllRoomsocketDevice(Context context, String tablename, boolean isZh, String notadd, String ifroom) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The caller picks the table; every per-row column read below assumes it has category,
        // location, sublocation and addtofavourite columns, which createTable's schema does not
        // include.
        Cursor cursor =
                db.query(tablename, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<>();
        if (cursor != null) {
            int getcursor = cursor.getCount();
            if (getcursor != 0) {
                while (cursor.moveToNext()) {
                    DeviceItem device = null;
                    String did = null;
                    int column_snIndex = cursor.getColumnIndex("serial_number");
                    did = cursor.getString(column_snIndex);//设备号
                    int column_nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(column_nameIndex);//设备名
                    int column_codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(column_codeIndex);//秘钥
                    int column_CATEGORYindex = cursor.getColumnIndex("category");
                    String category = cursor.getString(column_CATEGORYindex);
                    int column_LOCATIONindex = cursor.getColumnIndex("location");
                    String loction = cursor.getString(column_LOCATIONindex);
                    int column_SUBLOCATIONindex = cursor.getColumnIndex("sublocation");
                    String sublocation = cursor.getString(column_SUBLOCATIONindex);
                    int column_ADDTOFAVOURITE = cursor.getColumnIndex("addtofavourite");
                    String add_favourite = cursor.getString(column_ADDTOFAVOURITE);
                    // Filter rules differ by table and language: in "socket" with isZh true only
                    // sublocation must equal notadd, otherwise sublocation must equal notadd and
                    // location must equal ifroom. Example: notadd "A", ifroom "B", row sublocation
                    // "A", location "C" is kept only in the Chinese "socket" case.
                    if (tablename.equals("socket")) {
                        if (isZh) {
                            if ("add device".equals(name)) {
                                name = "";
                            } else if ("WiFi Smart Socket".equals(name)) {
                                name = "";
                            }
                            // The placeholder serial is compared case-sensitively here, unlike the
                            // equalsIgnoreCase check in ConfiguredSocketsqueryAllDevice.
                            if (!did.equals("000000") && notadd.equals(sublocation)) {
                                device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                list.add(device);
                            }
                        } else {
                            if ("".equals(name)) {
                                name = "add device";
                            } else if ("".equals(name)) {
                                name = "WiFi Smart Socket";
                            }
                            if (!did.equals("000000") && notadd.equals(sublocation) && ifroom.equals(loction)) {
                                device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                list.add(device);
                            }
                        }
                    } else {
                        // Non-"socket" tables skip renaming entirely, so names come back exactly
                        // as stored.
                        if (!did.equals("000000") && notadd.equals(sublocation) && ifroom.equals(loction)) {
                            device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                            list.add(device);
                        }
                    }
                }
            }
            cursor.close();
            db.close();
            // As in the other readers, an empty list means nothing matched; null is returned only
            // when the query gave no cursor.
            Log.i("", list + "");
            return list;
        } else {
            db.close();
            return null;
        }
    }


    // 搜索socket表中的设备；notadd为"not add"时返回全部，否则只返回收藏的设备
    public static List<DeviceItem> queryAllSocketDevice(Context context, boolean isZh, String notadd, String bb) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor =
                db.query("socket", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<>();
        if (cursor != null) {
            int getcursor = cursor.getCount();
            if (getcursor != 0) {
                while (cursor.moveToNext()) {
                    DeviceItem device = null;
                    String did = null;
                    int column_snIndex = cursor.getColumnIndex("serial_number");
                    did = cursor.getString(column_snIndex);//设备号
                    int column_nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(column_nameIndex);//设备名
                    int column_codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(column_codeIndex);//秘钥
                    int column_CATEGORYindex = cursor.getColumnIndex("category");
                    String category = cursor.getString(column_CATEGORYindex);
                    int column_LOCATIONindex = cursor.getColumnIndex("location");
                    String loction = cursor.getString(column_LOCATIONindex);
                    int column_SUBLOCATIONindex = cursor.getColumnIndex("sublocation");
                    String sublocation = cursor.getString(column_SUBLOCATIONindex);
                    int column_ADDTOFAVOURITE = cursor.getColumnIndex("addtofavourite");
                    String add_favourite = cursor.getString(column_ADDTOFAVOURITE);
                    if (isZh) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Socket".equals(name)) {
                            name = "";
                        }
                        // The placeholder row is always excluded, whichever mode notadd selects.
                        if (!did.equals("000000")) {
                            // The exact text "not add" returns every real device; any other value
                            // keeps only favourites.
                            if (notadd.equals("not add")) {
                                device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                list.add(device);
                            } else {
                                // Favourite test is an exact string match against '1' with single
                                // quotes, the form written through updateSocketDevice; a stored 1
                                // without quotes does not match.
                                if (add_favourite.equals("'1'")) {
                                    device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                    list.add(device);
                                }
                            }
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Socket";
                        }
                        // The non-Chinese branch repeats the same placeholder and favourite
                        // selection; only the renaming above it differs.
                        if (!did.equals("000000")) {
                            if (notadd.equals("not add")) {
                                device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                list.add(device);
                            } else {
                                if (add_favourite.equals("'1'")) {
                                    device = new DeviceItem(did, name, code, category, loction, sublocation, add_favourite);
                                    list.add(device);
                                }
                            }

                        }
                    }
                }
            }
            cursor.close();
            db.close();
            Log.i("", list + "");
            return list;
        } else {
            db.close();
            return null;
        }
    }

    /**
     * Reads only serial, name, code and indexs, so it works on tables made by createTable, and
     * seeds an empty table with a placeholder as queryAllDevice does.
     */
    public static List<DeviceItem> querySocketDevice(Context context, String tablename) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor =
                db.query(tablename, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<>();
        if (cursor != null) {
            int getcursor = cursor.getCount();
            if (getcursor != 0) {
                Log.i(Constant.TAG, "cursor.getCount()\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd-------" + cursor.getCount());
                while (cursor.moveToNext()) {
                    DeviceItem device = null;
                    String did = null;
                    int column_snIndex = cursor.getColumnIndex("serial_number");
                    int column_nameIndex = cursor.getColumnIndex("name");
                    int column_codeIndex = cursor.getColumnIndex("code");
                    int column_indexs = cursor.getColumnIndex("indexs");

                    did = cursor.getString(column_snIndex);//设备号
                    String name = cursor.getString(column_nameIndex);//设备名
                    String code = cursor.getString(column_codeIndex);//秘钥
                    device = new DeviceItem(did, name, code);
                    // indexs is declared text by createTable but read with getInt, relying on
                    // SQLite converting the stored text to an integer.
                    device.setIndex(cursor.getInt(column_indexs));
                    list.add(device);
                }
            } else {
                Log.i(Constant.TAG, "cursor.getCount()\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd-------" + cursor.getCount());
                // The placeholder name comes from the app's string resource, so its text depends
                // on the device locale at the moment of seeding and is stored that way.
                DeviceItem item = new DeviceItem("000000", context.getString(R.string.add_device), "123456");
                list.add(item);
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                values.put("name", context.getString(R.string.add_device));
                values.put("code", "123456");
                // The table is named by the caller, so each per-caller table gets its own
                // placeholder row the first time it is read empty.
                db.insert(tablename, null, values);
            }
            db.close();
            cursor.close();
        } else {
            db.close();
            return null;
        }
        // Reached only from the non-null cursor branch; the null-cursor branch has already
        // returned null.
        return list;
    }


    //创建指定名称的设备表
    public static void createTable(Context context, String TABLE_SOCKET_DEVICE) {
        // The table name is joined straight into the SQL text, so it must be a valid SQLite
        // identifier; "if not exists" makes repeated calls harmless. The schema has no location,
        // sublocation or addtofavourite columns.
        String CREATE_SOCKET_DEVICE_TABLE = "CREATE TABLE if not exists " +
                TABLE_SOCKET_DEVICE + "(" + "indexs" + " text," +
                "serial_number" + " text, " +
                "name" + " text, " +
                "code" + " text," + "voicecommand" +
                " text," + "category" + " text" + ")";
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.execSQL(CREATE_SOCKET_DEVICE_TABLE);
        db.close();
    }

    //向指定表添加socket
    public static void AddSocket(Context context, String tablename, String serial_number, String name, String code) {
        // Rows added here are tagged with category "socket"; indexs is left unset, so
        // querySocketDevice reads it from a null column.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("category", "socket");
        values.put("serial_number", serial_number);
        values.put("name", name);
        values.put("code", code);
        db.insert(tablename, null, values);
        db.close();
    }


    // Stores the voice command on the row of serial did in the device table tablename
    public static void AddvoiceCommand(Context context, String did, String tablename, String voicecommand, String name, String code) {
        // Only voicecommand is written; the name and code arguments do not reach the update, and
        // an unknown serial changes no row and inserts nothing.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("voicecommand", voicecommand);
        db.update(tablename, values, "serial_number = ?", new String[]{did});
        db.close();
    }


    // 删除表
    public static void dropTable(Context context, String TABLE_SOCKET_DEVICE) {
        // Drops the table and all its rows; "if exists" makes a missing table a no-op, and a later
        // querySocketDevice on the same name needs createTable first.
        String drop = "drop table if exists " + TABLE_SOCKET_DEVICE;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.execSQL(drop);
        db.close();
    }
}
