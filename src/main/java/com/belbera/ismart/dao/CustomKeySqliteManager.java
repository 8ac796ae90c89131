/*
 * Stores user-defined remote keys in SQLite tables inside the shared database from DatabaseHelper,
 * one table for each name passed as dbTable. createCustomKeyTable must run for a table before the
 * other methods touch it. Every method gets the singleton helper's database, runs one statement or
 * query, and closes the database before it returns. Keys are written unlearned with empty ir_data
 * and filled in later through updateCustomKey. queryAllCustomKey maps each row back to a
 * CustomKeyBean and seeds a placeholder row when the table is empty.
 */
package com.belbera.ismart.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belbera.ismart.device_remote.CustomKeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义键 数据库管理
 */
public class CustomKeySqliteManager {

    public static void createCustomKeyTable(Context context,String dbTable) {
        // The columns match what queryAllCustomKey reads back. id autoincrements, so SQLite does
        // not reuse the ids of deleted keys. islearn and is_rf hold 0 or 1.
        String CREATE_KEY_TABLE = "CREATE TABLE if not exists " + dbTable + "(img_nolearn integer,img_learn integer,name text,islearn integer, ir_data text,is_rf"
                + " integer, id integer primary key autoincrement)";
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(CREATE_KEY_TABLE);
        db.close();
    }

    /**
     * A new key always starts unlearned: ir_data is empty and islearn is 0, so the key exists
     * before any signal is recorded for it. The table assigns its id.
     */
    public static void addCustomKey(Context context, boolean isRF, int img_learn, int img_nolearn, String text,
                                    String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("img_nolearn", img_nolearn);
        values.put("img_learn", img_learn);
        values.put("name", text);
        values.put("ir_data", "");
        values.put("islearn", 0);
        values.put("is_rf", isRF ? 1 : 0);
        db.insert(dbTable, null, values);
        db.close();
    }

    /**
     * Overwrites every stored column of the row whose id matches the bean, so the bean must carry
     * the id read by queryAllCustomKey. The booleans are written as 0 or 1. If no row has that id,
     * nothing changes.
     */
    public static void updateCustomKey(Context context, CustomKeyBean bean, String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("ir_data", bean.getIr_data());
        values.put("img_nolearn", bean.getImg_nolearn());
        values.put("img_learn", bean.getImg_learn());
        values.put("islearn", bean.isLearn() ? 1 : 0);
        values.put("is_rf", bean.isRF() ? 1 : 0);
        db.update(dbTable, values, "id = ?", new String[] { bean.getId() + "" });
        db.close();
    }

    /**
     * Only the bean's id picks the row; its other fields are ignored.
     */
    public static void deleteCustomKey(Context context, CustomKeyBean customKeyBean, String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete(dbTable, "id = ?", new String[] { customKeyBean.getId() + "" });
        db.close();
    }

    public static void deleteAllCustomKey(Context context, String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String sql = "delete from " + dbTable;
        db.execSQL(sql);
        db.close();
    }

    /**
     * Clears every learned signal but keeps names, images and the RF flag. The '0' literal is
     * stored as integer 0 under the column's integer affinity, so queryAllCustomKey reads it back
     * as not learned.
     */
    public static void reSetAllCustomKey(Context context, String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String sql = "update " + dbTable + " set ir_data='' , islearn='0' ";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Returns one bean per row, in the order the query yields them. Column indexes are looked up
     * by name, so the order of columns in the table does not matter.
     */
    public static List<CustomKeyBean> queryAllCustomKey(Context context, String dbTable) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(dbTable, null, null, null, null, null, null);
        List<CustomKeyBean> result = new ArrayList<CustomKeyBean>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int img_nolearn_Index = cursor.getColumnIndex("img_nolearn");
                    int img_learn_Index = cursor.getColumnIndex("img_learn");
                    int ir_data_Index = cursor.getColumnIndex("ir_data");
                    int islearn = cursor.getColumnIndex("islearn");
                    int id_Index = cursor.getColumnIndex("id");
                    int name_Index = cursor.getColumnIndex("name");
                    int isRf = cursor.getColumnIndex("is_rf");

                    CustomKeyBean bean = new CustomKeyBean();
                    bean.setId(cursor.getInt(id_Index));
                    bean.setImg_learn(cursor.getInt(img_learn_Index));
                    bean.setImg_nolearn(cursor.getInt(img_nolearn_Index));
                    bean.setIr_data(cursor.getString(ir_data_Index));
                    bean.setLearn(cursor.getInt(islearn) == 1);
                    bean.setRF(cursor.getInt(isRf) == 1);
                    bean.setName(cursor.getString(name_Index));
                    result.add(bean);
                }
            } else {
                // An empty table yields a one-element list holding a placeholder bean (images -1,
                // empty name, not learned, id not set here). The matching row is also inserted, so
                // the next query returns it with its real id.
                CustomKeyBean bean = new CustomKeyBean();
                bean.setImg_learn(-1);
                bean.setImg_nolearn(-1);
                bean.setName("");
                bean.setLearn(false);
                result.add(bean);
                // 添加
                ContentValues values = new ContentValues();
                values.put("img_nolearn", -1);
                values.put("img_learn", -1);
                values.put("name", "");
                values.put("islearn", 0);
                db.insert(dbTable, null, values);
            }
            cursor.close();
            db.close();
            return result;
        } else {
            db.close();
            return null;
        }
    }

}
