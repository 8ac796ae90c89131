/*
 * Static helpers over the app's SQLite database, reached through DatabaseHelper. They cover a
 * fixed "remote" table of devices keyed by serial_number, an "all_devices_list" table, a
 * "tbl_location" table of locations and sublocations, and per-remote device and key tables whose
 * names the caller passes in. Each method opens a readable or writable database, runs its
 * statement or statements, maps any rows read into DeviceItem objects, and closes the database
 * before returning, so no state is kept between calls. Per-remote tables must first be made with
 * createTable or createKeyTable, and they are removed by dropTable or dropRemoteKeyTable. Several
 * list readers also rewrite names by language and insert a seed row when their table is empty, so
 * a read can change the database.
 */
package com.belbera.ismart.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belbera.ismart.Utils.AppUtils;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.communication.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and no instance members. Callers pass a Context only so DatabaseHelper can be
 * reached, and every statement runs on the caller's thread.
 */
public class RemoteDeviceManager {

    /**
     * Inserts a minimal "remote" row. location and sublocation are stored as empty strings, so
     * readers that getString those columns get "" instead of null. category and addtofavourite are
     * left to the column defaults. SQLiteDatabase.insert reports failure by returning -1 rather
     * than throwing, and that result is ignored here, so a failed insert is silent.
     */
    public static void addDevice(Context context, String serialNumber, String name, String code) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serialNumber);
        values.put("name", name);
        values.put("code", code);
        values.put("location", "");
        values.put("sublocation", "");
        db.insert("remote", null, values);
        db.close();
    }

    /**
     * Adds one serial_number/category pair to all_devices_list, which get_all_devices_list reads
     * back. Any exception thrown while opening or inserting is printed and swallowed, so the
     * caller gets no sign of failure.
     */
    public static void addallDevices(Context context, String serialNumber, String category) {

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("serial_number", serialNumber);
            values.put("category", category);
            db.insert("all_devices_list", null, values);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a complete "remote" row in one step: code, category, location and sublocation. These
     * are the columns that queryAllRemoteDevice, AddWithConfigure and getdevicesbyvoice read back.
     * addtofavourite stays at its default until updateRemoteDevice(context, serialNumber,
     * favourite) sets it.
     */
    public static void addRemoteDevices(Context context, String serialNumber, String name, String code, String Category,String location,String sublocation) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serialNumber);

            values.put("name", name);

        values.put("code", code);
        values.put("category", Category);
        values.put("location", location);
        values.put("sublocation",sublocation);
        db.insert("remote", null, values);

        db.close();
    }

    /**
     * Looks up the code stored for a serial number in "remote". The loop overwrites device_code on
     * each matching row, so when several rows share a serial number, the code from the last row
     * the cursor yields is returned. Example: rows ("A1","111") and ("A1","222") in that order
     * give "222". When nothing matches, the result is null.
     */
    public static String queryDeviceCode(Context context, String did) {
        String device_code = null;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("remote", new String[]{"code"}, "serial_number = ?", new String[]{did}, null, null, null);
        // An empty result and a null cursor both end with the database closed and null returned.
        // The only difference is that the non-null cursor is also closed.
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int codeIndex = cursor.getColumnIndex("code");
                    device_code = cursor.getString(codeIndex);
                }
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return device_code;
    }

    /**
     * Inserts a device row into a per-remote table that has the createTable schema. The index goes
     * into the column spelled "indexs", and the sub device into "sub_Dev" with that capital
     * letter. Every createTable column except id is text, so imageview and index are stored as
     * text; readers turn them back into numbers with getInt.
     */
    public static void addRemoteDevice(Context context, String name, int imageview, String sub_dev, String sub_type, int index, String tableName, String remotecategory) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("imageview", imageview);
        values.put("sub_Dev", sub_dev);
        values.put("sub_type", sub_type);
        values.put("indexs", index);
        values.put("remotecategory", remotecategory);
        db.insert(tableName, null, values);
        db.close();
    }
    /**
     * Inserts a key row into a table built by createKeyTable. islearn is written as the text "1"
     * or "0", because queryAllRemoteKey and getRemotekeyDeviceVoice test it with equals("1"). Any
     * other stored value reads back as not learned.
     */
    public static void addRemoteKey(Context context, int buttonId, String ir_data, boolean islearn,String position, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("buttonId", buttonId);
        values.put("ir_data", ir_data);
        values.put("islearn", islearn ? "1" : "0");
        values.put("position", position);
        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Same as the buttonId form of addRemoteKey, but also stores key_name, remotecategory and
     * globalcategory. queryAllRemoteKeyTest reads key_name back, and getRemotekeyDeviceVoice reads
     * remotecategory and globalcategory back.
     */
    public static void addRemoteKeycategoory(Context context, int buttonId, String ir_data, boolean islearn, String position,String tableName,String remotecategory,String KeyName,String globalcategory) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("buttonId", buttonId);
        values.put("ir_data", ir_data);
        values.put("key_name",KeyName);
        values.put("islearn", islearn ? "1" : "0");
        values.put("position", position);
        values.put("remotecategory",remotecategory);
        values.put("globalcategory",globalcategory);
        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Sign-keyed variant. It writes sign and name but no buttonId, so these rows are later found
     * by sign in updateRemoteKey and deleteRemoteKey. queryAllRemoteKey reads the missing buttonId
     * as 0, because Cursor.getInt on SQL NULL returns 0.
     */
    public static void addRemoteKey(Context context, String sign, String name, String ir_data, boolean islearn,String position,String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sign", sign);
        values.put("name", name);
        values.put("ir_data", ir_data);
        values.put("position", position);
        values.put("islearn", islearn ? "1" : "0");
        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Deletes every "remote" row whose serial_number matches. Per-remote device and key tables for
     * that serial number are not touched here; dropRemoteKeyTable removes those.
     */
    public static void deleteDevice(Context context, String serialNumber) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete("remote", "serial_number = ?", new String[]{serialNumber});
        db.close();
    }

    /**
     * Deletes by the autoincrement id that createTable and createKeyTable declare. The id is bound
     * as text, which SQLite compares with the integer column numerically.
     */
    public static void deleteRemoteDevice(Context context, int id, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete(tableName, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Removes every key row with this buttonId. buttonId is a text column, so the int inserted by
     * addRemoteKey is stored as text, and String.valueOf produces the same text for the
     * comparison. Example: buttonId 7 is stored as "7" and matched by "7".
     */
    public static void deleteRemoteKey(Context context, int buttonId, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete(tableName, "buttonId = ?", new String[]{String.valueOf(buttonId)});
        db.close();
    }

    /**
     * Removes all rows sharing the given sign, not only the first.
     */
    public static void deleteRemoteKey(Context context, String sign, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete(tableName, "sign = ?", new String[]{sign});
        db.close();
    }

    /**
     * Rewrites name, ir_data and islearn on every row with the given sign. position, buttonId and
     * the category columns keep their old values.
     */
    public static void updateRemoteKey(Context context, String sign, String name, String ir_data, boolean islearn, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ir_data", ir_data);
        values.put("islearn", islearn ? "1" : "0");
        db.update(tableName, values, "sign = ?", new String[]{sign});
        db.close();
    }

    /**
     * Id-keyed counterpart of the sign update. The id comes from item.getId() and is turned into
     * text by string concatenation. As with the sign form, position and the category columns are
     * left unchanged.
     */
    public static void updateRemoteKey(Context context, DeviceItem item, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("ir_data", item.getIr_data());
        values.put("islearn", item.isLearn() ? "1" : "0");
        db.update(tableName, values, "id = ?", new String[]{item.getId() + ""});
        db.close();
    }

    /**
     * Deletes the single row whose autoincrement id matches the item; other DeviceItem fields play
     * no part.
     */
    public static void deleteRemoteKey(Context context, DeviceItem item, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.delete(tableName, "id = ?", new String[]{item.getId() + ""});
        db.close();
    }
    
    /**
     * Renames a device and replaces its code on every "remote" row with that serial number.
     * location, category and the favourite flag are unchanged.
     */
    public static void updateDevice(Context context, String serialNumber, String name, String code) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("code", code);
        db.update("remote", values, "serial_number = ?", new String[]{serialNumber});
        db.close();
    }

    /**
     * Name-only form of updateDevice; code is left as stored.
     */
    public static void updateDevice(Context context, String serialNumber, String name) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update("remote", values, "serial_number = ?", new String[]{serialNumber});
        db.close();
    }
    
    /**
     * Sets the image of sublocation rows in tbl_location. Rows with locationtype 'Location' are
     * never changed by this statement. Any exception is printed and swallowed, and the database is
     * closed afterwards either way.
     */
    public static void updateRoomimage(Context context, String locationname, String image,String sublocationname) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            String str= " UPDATE tbl_location  SET image=?"+" WHERE "+"correspondlocation=? AND locationname=? AND locationtype='Sublocation' ";
            // Bind order matters: image fills image, the sublocationname argument is bound to
            // correspondlocation, and locationname to locationname. String.valueOf turns a null
            // argument into the text "null", so a null matches only rows holding that literal
            // text.
            Cursor cursor=db.rawQuery(str,new String[]{String.valueOf(image), String.valueOf(sublocationname), String.valueOf(locationname)});
            // rawQuery only runs the statement once the cursor is read
            int value=cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
    /**
     * Deletes sublocation rows from tbl_location. Here the locationname argument is bound to
     * correspondlocation and the sublocationname argument to locationname. The returned int is
     * whatever cursor.getCount() reports after the statement runs. It stays 0 when the statement
     * throws, because the exception is caught and printed.
     */
    public static int DeleteRooms(Context context, String locationname, String sublocationname) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        int value=0;
        try {
            String str= " DELETE from tbl_location  WHERE "+"correspondlocation=? AND locationname=? AND locationtype='Sublocation' ";
            Cursor cursor=db.rawQuery(str,new String[]{String.valueOf(locationname), String.valueOf(sublocationname)});
            value=cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return value;
    }
    /**
     * Deletes only the parent rows of type 'Location' with this name. Sublocation rows that point
     * to it through correspondlocation stay, and DeleteRooms is the method that removes those. The
     * return value comes from the cursor count in the same way as DeleteRooms, and is 0 on an
     * exception.
     */
    public static int DeleteLocation(Context context, String locationname) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        int value=0;
        try {
            String str= " DELETE from tbl_location  WHERE "+"locationname=? AND locationtype='Location' ";
            Cursor cursor=db.rawQuery(str,new String[]{String.valueOf(locationname)});
            value=cursor.getCount();
         } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return value;
    }
    /**
     * Deletes the rows of any table that match both location and sublocation. Both "remote" and
     * the createTable schema have these columns. The table name is concatenated into the SQL
     * unquoted, so it must be a plain SQL identifier. For example, a name with a hyphen is a
     * syntax error, which the catch block prints and turns into a return of 0.
     */
    public static int DeleteRoomsDevices(Context context,String table, String locationname, String sublocationname) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        int value=0;
        try {
            String str= " DELETE from "+table+" WHERE "+"location=? AND sublocation=?";
            Cursor cursor=db.rawQuery(str,new String[]{String.valueOf(locationname), String.valueOf(sublocationname)});
            value=cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return value;
    }


    /**
     * Stores the favourite flag for a device. serial_number is rewritten with the same value it is
     * matched on, so the row keeps its key. The favourite filters in getdevicesbyvoice and
     * queryAllRemoteDevice(context, isChinese, notadd, bbb) test addtofavourite.equals("'1'"),
     * with the single quotes included. Only a caller that passes that exact text makes the device
     * count as a favourite.
     */
    public static void updateRemoteDevice(Context context, String serialNumber, String favourite) {
    	SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serial_number", serialNumber);
        values.put("addtofavourite", favourite);
        db.update("remote", values, "serial_number = ?", new String[]{serialNumber});
        db.close();
    }
    /**
     * Hyphens are stripped from the table name, the same way getRemotekeyDeviceVoice,
     * getRemotecount and dropRemoteKeyTable strip them, so all of them address the same table.
     * Example: "AB-12" becomes "AB12". The voice command is then written on every row whose text
     * position equals id.
     */
    public static void AddVoiceCommand(Context context,int id, String VoiceCommand, String tablename) {
        tablename=tablename.replace("-","");
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("voicecommand", VoiceCommand);
        db.update(tablename, values, "position = ?", new String[]{String.valueOf(id)});
        db.close();
    }
    /**
     * Changes only name and imageview of the row with this id. sub_Dev, sub_type, indexs and
     * remotecategory keep their stored values.
     */
    public static void updateRemoteDevice(Context context,int id, String name, int imageview, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("imageview", imageview);

        db.update(tableName, values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
    /**
     * Rewrites name, imageview, sub_Dev and sub_type from the bean in a single update keyed by
     * bean.getId(). indexs, remotecategory, location, sublocation and voicecommand are not
     * changed.
     */
    public static void updateRemoteDevice_New(Context context, DeviceItem bean, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("imageview", bean.getImageview());
        values.put("sub_Dev", bean.getSubDev());
        values.put("sub_type", bean.getSubType());
        db.update(tableName, values, "id = ?", new String[]{bean.getId() + ""});
        db.close();
    }
    
	/**
	 * Returns the stored name for a serial number, adjusted by language. A null did returns null
	 * without opening the database. If several rows match, the name of the last row the cursor
	 * yields wins.
	 */
	public static String queryDeviceName(Context context, String did) {
		String device_name = null;
        if (did != null) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
             Cursor cursor = db.query("remote", new String[]{"name"}, "serial_number = ?", new String[] { did }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        int nameIndex = cursor.getColumnIndex("name");
                        // This log runs before the current row is read, so on the first pass it
                        // shows the previous value, which is still null.
                        Lg.d("Sqlite", "---------name----1-->" + device_name);
                        device_name = cursor.getString(nameIndex);
                        // Language rule. When AppUtils.isZh is true, the exact text "WiFi Smart
                        // Remoter" becomes "". Otherwise an empty name becomes "WiFi Smart
                        // Remoter". Example: a stored "" read with a non-Chinese locale returns
                        // "WiFi Smart Remoter". A stored null matches neither TextUtils.equals
                        // test, so it is returned as null.
                        if (AppUtils.isZh(context)) {
                            if (TextUtils.equals(device_name, "WiFi Smart Remoter")) {
                                device_name = "";
                            }
                        } else {
                            if (TextUtils.equals(device_name, "")) {
                                device_name = "WiFi Smart Remoter";
                            }
                        }
                    }
                }
                Lg.d("Sqlite", "---------name---2--->" + device_name);
                cursor.close();
                db.close();
            } else {
                db.close();
                Lg.d("Sqlite", "---------name---3--->" + device_name == null ? "null" : device_name);
            }
        }
        return device_name;
    }

    /**
     * Reads every all_devices_list row into a list. Each row becomes DeviceItem(serialNumber,
     * category, "") in table order, with no filtering and no name rewriting. An empty table gives
     * an empty list; unlike the "remote" readers, it seeds nothing.
     */
    public static List<DeviceItem> get_all_devices_list(Context context, boolean isChinese) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("all_devices_list", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        DeviceItem dms ;
        String category = null;
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                int serialNumberIndex = cursor.getColumnIndex("serial_number");
                String serialNumber = cursor.getString(serialNumberIndex);
                int cat_index=cursor.getColumnIndex("category");
                category=cursor.getString(cat_index);
                String serialnumber=cursor.getString(serialNumberIndex);
                dms= new DeviceItem(serialnumber,category,"");
                list.add(dms);
            }
        }
        // The cursor is closed outside the count check, so the empty-table path also releases it.
        cursor.close();
        db.close();
        Log.i("", list + "");
        return list;
    }

    /**
     * Returns every "remote" row, including the one with serial number 000000, as a seven-field
     * DeviceItem. If the table is empty, it first inserts a seed row and returns only that row.
     * With isChinese, the names "add device" and "WiFi Smart Remoter" become "". Otherwise an
     * empty name becomes "add device".
     */
    public static List<DeviceItem> AddWithConfigure(Context context, boolean isChinese) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("remote", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);
                    DeviceItem device_item;
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int categoryindex=cursor.getColumnIndex("category");
                    String category=cursor.getString(categoryindex);
                    int locindex=cursor.getColumnIndex("location");
                    String location=cursor.getString(locindex);
                    int sublocindex=cursor.getColumnIndex("sublocation");
                    String sublocation=cursor.getString(sublocindex);
                    int addfav=cursor.getColumnIndex("addtofavourite");
                    String addtofavourite = cursor.getString(addfav);
                    // The text comparisons are exact and case-sensitive. For example, a stored
                    // "Add Device" does not equal "add device" and is passed through unchanged.
                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                       
                            device_item = new DeviceItem(serialNumber, name, code, category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if (
                            "".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        
                    }

                }
            } else {
                // Seeding path. This runs only when the table has no rows, and it inserts serial
                // 000000 with code 123456 and fixed location, sublocation and category text. The
                // returned list gets a three-field DeviceItem rather than the seven-field one, so
                // its location and category values come only from that constructor. The name
                // stored in the database is "Add Device" or "" by language, while the list item
                // uses "add device" or "".
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                if (isChinese) {
                    list.add(new DeviceItem("000000", "", "123456"));
                    values.put("name", "");
                } else {
                    list.add(new DeviceItem("000000", "add device", "123456"));
                    values.put("name", "Add Device");
                }
                values.put("code", "123456");
                values.put("location","testloc");
                values.put("sublocation","testsubloc");
                values.put("category","testcategory");
                db.insert("remote", null, values);
            }
            cursor.close();
            db.close();
            Log.i("", list + "");
        } else {
            db.close();
            // Reached only when db.query hands back a null cursor. Callers must therefore handle a
            // null list as well as an empty one.
            return null;
        }
        return list;
    }

    /**
     * Same reading, name rewriting and seeding as AddWithConfigure, except that rows with serial
     * number 000000 are left out of the result. Right after seeding, though, the returned list
     * holds only the seeded 000000 item. Example: rows 000000 and A1 give a list with just A1.
     */
    public static List<DeviceItem> WithoutConfigurequeryAllRemoteDevice(Context context, boolean isChinese) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("remote", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);
                    DeviceItem device_item;
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int categoryindex=cursor.getColumnIndex("category");
                    String category=cursor.getString(categoryindex);
                    int locindex=cursor.getColumnIndex("location");
                    String location=cursor.getString(locindex);
                    int sublocindex=cursor.getColumnIndex("sublocation");
                    String sublocation=cursor.getString(sublocindex);
                    int addfav=cursor.getColumnIndex("addtofavourite");
                    String addtofavourite = cursor.getString(addfav);
                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                        // serialNumber.equals is called directly, so each "remote" row is assumed
                        // to have a non-null serial_number; a null throws NullPointerException and
                        // ends the call.
                        if (!serialNumber.equals("000000")) {
                            device_item = new DeviceItem(serialNumber, name, code, category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if (
                            "".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        if (!serialNumber.equals("000000")) {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        }
                    }

                }
            } else {
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                if (isChinese) {
                    list.add(new DeviceItem("000000", "", "123456"));
                    values.put("name", "");
                } else {
                    list.add(new DeviceItem("000000", "add device", "123456"));
                    values.put("name", "Add Device");
                }
                values.put("code", "123456");
                values.put("location","testloc");
                values.put("sublocation","testsubloc");
                values.put("category","testcategory");
                db.insert("remote", null, values);
            }
            cursor.close();
            db.close();
            Log.i("", list + "");
        } else {
            db.close();
            return null;
        }
        return list;
    }
    /**
     * Returns every "remote" row, including 000000, with the same name rewriting and empty-table
     * seeding as AddWithConfigure. In both language branches, the 000000 test leads to the same
     * construction either way, so the list is exactly the table in cursor order. The
     * serialNumber.equals call still needs a non-null serial number.
     */
    public static List<DeviceItem> queryAllRemoteDevice(Context context, boolean isChinese) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("remote", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);
                    DeviceItem device_item;
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int categoryindex=cursor.getColumnIndex("category");
                    String category=cursor.getString(categoryindex);
                    int locindex=cursor.getColumnIndex("location");
                    String location=cursor.getString(locindex);
                    int sublocindex=cursor.getColumnIndex("sublocation");
                    String sublocation=cursor.getString(sublocindex);
                    int addfav=cursor.getColumnIndex("addtofavourite");
                    String addtofavourite=cursor.getString(addfav);
                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                        if (serialNumber.equals("000000")) {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        } else {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        if (serialNumber.equals("000000")) {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        } else {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        }
                    }

                }
            } else {
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                if (isChinese) {
                    list.add(new DeviceItem("000000", "", "123456"));
                    values.put("name", "");
                } else {
                    list.add(new DeviceItem("000000", "add device", "123456"));
                    values.put("name", "Add Device");
                }
                values.put("code", "123456");
                values.put("location","testloc");
                values.put("sublocation","testsubloc");
                values.put("category","testcategory");
                db.insert("remote", null, values);
            }
            cursor.close();
            db.close();
            Log.i("", list + "");
        } else {
            db.close();
            return null;
        }
        return list;
    }

    /**
     * Builds one DeviceItem per tbl_location row of type 'Sublocation', from Id, locationname,
     * correspondlocation and the image read as text. Rows of type 'Location' are not returned. Any
     * exception is caught and printed, and the list is then returned with the items added before
     * the failure.
     */
    public static List<DeviceItem> getRooms(Context context) {
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        String fresh="null";
        String device_name = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            String qry="Select * from tbl_location where locationtype = 'Sublocation'";
            Cursor cursor = db.rawQuery(qry,null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    String[] location = new String[cursor.getCount()];
                    String[] correspondname = new String[cursor.getCount()];
                    String[] image = new String[cursor.getCount()];
                    String[] idd = new String[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        int id=cursor.getColumnIndex("Id");
                        String Id=cursor.getString(id);

                        int nameIndex = cursor.getColumnIndex("locationname");
                        device_name = cursor.getString(nameIndex);

                        int nameIndex1 = cursor.getColumnIndex("correspondlocation");
                        String correspondlocation = cursor.getString(nameIndex1);

                        int roomimg = cursor.getColumnIndex("image");
                        // The image column is read twice: as text for the DeviceItem, and as a
                        // blob for the local arrays. On a text value, getBlob returns the text's
                        // bytes.
                        fresh = cursor.getString(roomimg);
                        byte[] imagess = cursor.getBlob(roomimg);
                        DeviceItem LocationItems=new DeviceItem (Id,device_name,correspondlocation,fresh,"");
                        list.add(LocationItems);
                        location[i] = device_name;
                        image[i] = imagess.toString();
                        correspondname[i] = correspondlocation;
                        idd[i] = Id;
                    }
                }
                Lg.d("Sqlite", "---------name---2--->" + device_name);
                cursor.close();
                db.close();
            }
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        // Logging only; the method's result is the list, and device_name holds the name from the
        // last row read, or null if there were none.
        Lg.d("Sqlite", "---------name---3--->" + device_name == null ? "null" : device_name);

        return list;
    }
    /**
     * Finds devices in a table with serial_number, name, code, category, location, sublocation and
     * addtofavourite columns whose name, location or sublocation matches the spoken value. The
     * same argument is bound to all six placeholders. The UPPER comparisons give exact matches
     * that ignore case. Since no % is added, each LIKE also matches only the whole value, apart
     * from any % or _ the caller includes, and SQLite's LIKE ignores ASCII case. Example:
     * "kitchen" matches a location "Kitchen" but not "Kitchen Left".
     */
    public static List<DeviceItem> getdevicesbyvoice(Context context, boolean isChinese,String tablename,String globalvoicevalue) {
    SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
    Cursor cursor=null;
    try{
        String qry="Select * from "+tablename+" WHERE UPPER(name) = UPPER(?) OR UPPER(location) = UPPER (?) OR UPPER(sublocation) = UPPER (?) OR name LIKE ?  OR sublocation LIKE ? OR location LIKE ?";
        String arg = String.valueOf(globalvoicevalue);
        // If the query throws, for example because the table does not exist, the exception is
        // printed and cursor stays null, so an empty list is returned.
        cursor = db.rawQuery(qry,new String[]{arg, arg, arg, arg, arg, arg});
    }
    catch (Exception e) { e.printStackTrace(); }
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);

                    DeviceItem device_item;
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int categoryindex=cursor.getColumnIndex("category");
                    String category=cursor.getString(categoryindex);
                    int locindex=cursor.getColumnIndex("location");
                    String location=cursor.getString(locindex);
                    int sublocindex=cursor.getColumnIndex("sublocation");
                    String sublocation=cursor.getString(sublocindex);
                    int addfav=cursor.getColumnIndex("addtofavourite");
                    String addtofavourite = cursor.getString(addfav);

                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                        // In Chinese mode, the 000000 row is kept only when its addtofavourite is
                        // exactly the text "'1'", while every other matching row is kept. A 000000
                        // row whose addtofavourite is null throws NullPointerException here.
                        if (serialNumber.equals("000000")){
                            if(addtofavourite.equals("'1'")){
                                device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                                list.add(device_item);
                            }
                        }else {
                            device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        device_item = new DeviceItem(serialNumber, name, code,category,location,sublocation,addtofavourite);
                        list.add(device_item);
                        if(serialNumber.equals("000000")) {
                            list.add(device_item);
                        }

                    }
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }
    /**
     * Searches voice commands in either a key table or a device table. For category "remote"
     * (compared ignoring case), the table read is the name without hyphens with count appended.
     * Example: "AB-12" with count 3 reads table "AB123". Any other category reads the name without
     * hyphens directly. The DeviceItems built keep the original hyphenated name in tabl.
     */
    public static List<DeviceItem> getRemotekeyDeviceVoice(Context context, boolean isChinese,String tablename,String voicename,int count,String category) {
        String tabl=tablename;
        tablename=tablename.replace("-","");
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor=null;
        try{
            String qry="";

            // A null category throws inside the try block. The exception is printed, cursor stays
            // null, and an empty list is returned.
            if(category.equalsIgnoreCase("remote")){
                qry="Select * from "+tablename+(count);
            }else {
                qry="Select * from "+tablename;
            }
            cursor = db.rawQuery(qry,null);
        } catch (Exception e) {
            e.printStackTrace(); }
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                if(category.equalsIgnoreCase("remote")){
                    while (cursor.moveToNext()) {
                        int serialNumberIndex = cursor.getColumnIndex("id");
                        int serialNumber = cursor.getInt(serialNumberIndex);
                        int positionIndex = cursor.getColumnIndex("position");
                        int position = cursor.getInt(positionIndex);
                        DeviceItem devic;
                        int remotecat=cursor.getColumnIndex("remotecategory");
                        String catg= cursor.getString(remotecat);
                        int voiecIndex = cursor.getColumnIndex("voicecommand");
                        String voice = cursor.getString(voiecIndex);
                        int cat=cursor.getColumnIndex("globalcategory");
                        String globalcategory=cursor.getString(cat);
                        int island=cursor.getColumnIndex("islearn");
                        String islearn = cursor.getString(island);
                        boolean lear;
                        // islearn is taken as true only for the exact text "1" that the key
                        // inserts write. Any other text is false, and a null stored value throws
                        // NullPointerException.
                        if (islearn.equals("1")) {
                            lear=true;
                        }else {
                            lear=false;
                        }
                        if(voice!=null){
                            // A row matches when its voicecommand equals voicename ignoring case,
                            // or contains voicename exactly as typed. Example: voicename "light"
                            // matches "Light" and "turn on light" but not "Turn On LIGHT". Rows
                            // with a null voicecommand are skipped.
                            if(voice.equalsIgnoreCase(voicename)||voice.contains(voicename)){
                                devic=new DeviceItem(catg,lear,count,tabl,String.valueOf(position), globalcategory);
                                list.add(devic);
                            }
                        }

                    }
                }else {
                    while (cursor.moveToNext()) {
                        int serialNumberIndex = cursor.getColumnIndex("serial_number");
                        String serialNumber = cursor.getString(serialNumberIndex);
                        int voiecIndex = cursor.getColumnIndex("voicecommand");
                        String voice = cursor.getString(voiecIndex);
                        int name = cursor.getColumnIndex("name");
                        String namee = cursor.getString(name);
                        int code = cursor.getColumnIndex("code");
                        String rem_code = cursor.getString(code);
                         DeviceItem device_item;
                        if(voice!=null){
                            if(voice.equalsIgnoreCase(voicename) || voice.contains(voicename) ){
                                // Non-remote path. The stored code is parsed with Integer.valueOf,
                                // so a matched row must hold a decimal integer code. Otherwise
                                // NumberFormatException escapes this method, because the parse is
                                // outside the try. The type text passed in is the fixed "socket".
                                device_item = new DeviceItem(namee,true,Integer.valueOf(rem_code),serialNumber,"","socket");
                                list.add(device_item);
                            }
                        }
                    }
                }

            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns the rows of a createTable-style device table whose voicecommand matches voicename by
     * the same rule as getRemotekeyDeviceVoice: equal ignoring case, or a case-sensitive
     * substring. Hyphens are stripped from the name for the query only.
     */
    public static List<DeviceItem> getAlldevicesWithVoice(Context context, boolean isChinese,String tablename,String voicename,String count) {
        String tabl=tablename;
        tablename=tablename.replace("-","");
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor=null;
        try{
            String qry="Select * from "+tablename;
            cursor = db.rawQuery(qry,null);
        } catch (Exception e) {
            e.printStackTrace(); }

        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {

                    while (cursor.moveToNext()) {
                        int serialNumberIndex = cursor.getColumnIndex("id");
                        int serialNumber = cursor.getInt(serialNumberIndex);
                        int indexssIndex = cursor.getColumnIndex("indexs");
                        int indexss = cursor.getInt(indexssIndex);
                        int nameIndex = cursor.getColumnIndex("name");
                        String name = cursor.getString(nameIndex);
                        int catindex=cursor.getColumnIndex("sub_type");
                        String sub_type=cursor.getString(catindex);
                        int subdevindex=cursor.getColumnIndex("sub_Dev");
                        String sub_Dev=cursor.getString(subdevindex);
                        int locindex=cursor.getColumnIndex("location");
                        String location=cursor.getString(locindex);
                        int sublocindex=cursor.getColumnIndex("sublocation");
                        String sublocation=cursor.getString(sublocindex);
                        int voiecIndex = cursor.getColumnIndex("voicecommand");
                        String voice = cursor.getString(voiecIndex);
                        int imageviewIndex = cursor.getColumnIndex("imageview");
                        int imageview = cursor.getInt(imageviewIndex);
                        int catgIndex=cursor.getColumnIndex("remotecategory");
                        String category=cursor.getString(catgIndex);
                        if(voice!=null){
                            if(voice.equalsIgnoreCase(voicename)||voice.contains(voicename)){
                                // Each match carries name, imageview and row id, plus category,
                                // sub device, sub type and index from the same row.
                                // setSerialNumber stores the original hyphenated table name, so
                                // the caller can tell which table the match came from.
                                DeviceItem devic=new DeviceItem(name,imageview,serialNumber);
                                devic.setCategory(category);
                                String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));
                                devic.setSubDev(sub_Devi);
                                String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                                devic.setSubType(subtype);
                                devic.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                                devic.setSerialNumber(tabl);
                                list.add(devic);
                            }
                        }
                    }

            }
            cursor.close();

        }
        db.close();
        return list;
    }
    /**
     * Lists the rows of a createTable-style device table. In Chinese mode, the thirteen listed
     * English names are mapped to "" and rows left with an empty name are dropped. Example:
     * "Television" is dropped while "Hall lamp" is kept. In non-Chinese mode, an empty name
     * becomes "Air conditioner", so no row is dropped. category is set only when remotecategory is
     * non-null.
     */
    public static List<DeviceItem> configureroomddevices(Context context,String tableName, boolean isChinese,String category) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("name");
                    int imageIndex = cursor.getColumnIndex("imageview");
                    int catname=cursor.getColumnIndex("remotecategory");
                    String cat_name=cursor.getString(catname);
                    String name = cursor.getString(nameIndex);
                    int imageview = cursor.getInt(imageIndex);
                    int id = cursor.getInt(idIndex);
                    DeviceItem device_item;
                    if (isChinese) {
                        if ("Air conditioner".equals(name)) {
                            name = "";
                        } else if ("Television".equals(name)) {
                            name = "";
                        }else if("Audio device".equals(name)){
                            name="";
                        }else if("Millet box".equals(name)){
                            name="";
                        }else if("Apple TV".equals(name)){
                            name="";
                        }else if("Custom".equals(name)){
                            name="";
                        }else if("Curtarin".equals(name)){
                            name="";
                        }else if("Magnetometer".equals(name)){
                            name="";
                        }else if("Slave Socket".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="";
                        }else if("Touch switch 1".equals(name)){
                            name="";
                        }else if("Touch switch 2".equals(name)){
                            name="";
                        }else if("Touch switch 3".equals(name)){
                            name="";
                        }
                        // name.equals assumes the stored name is non-null; a NULL name in the
                        // table throws NullPointerException here.
                        if(!name.equals("")) {
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            if(cat_name!=null) {
                                device_item.setCategory(cat_name);
                            }
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "Air conditioner";
                        } else if ("".equals(name)) {
                            name = "Television";
                        }else if("".equals(name)){
                            name="Audio device";
                        }else if("".equals(name)){
                            name="Millet box";
                        }else if("".equals(name)){
                            name="Apple TV";
                        }else if("".equals(name)){
                            name="Custom";
                        }else if("".equals(name)){
                            name="Curtarin";
                        }else if("".equals(name)){
                            name="Magnetometer";
                        }else if("".equals(name)){
                            name="Slave Socket";
                        }else if("".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="Touch switch 1";
                        }else if("".equals(name)){
                            name="Touch switch 2";
                        }else if("".equals(name)){
                            name="Touch switch 3";
                        }
                        if(!name.equals("")) {
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));

                            device_item.setSubDev(sub_Devi);
                            String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            if(cat_name!=null) {
                                device_item.setCategory(cat_name);
                            }
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            list.add(device_item);
                        }
                    }

                }
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }
    /**
     * Returns only the rows whose remotecategory equals category, ignoring case. A null
     * remotecategory never matches. Names are rewritten by language as in configureroomddevices,
     * but rows are not dropped for having an empty name.
     */
    public static List<DeviceItem> configureddevices(Context context,String tableName, boolean isChinese,String category) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("name");
                    int imageIndex = cursor.getColumnIndex("imageview");
                    String name = cursor.getString(nameIndex);
                    int imageview = cursor.getInt(imageIndex);
                    int id = cursor.getInt(idIndex);
                    DeviceItem device_item = null;
                    int remotename=cursor.getColumnIndex("remotecategory");
                    String remotecategory=cursor.getString(remotename);

                    if (isChinese) {
                        if ("Air conditioner".equals(name)) {
                            name = "";
                        } else if ("Television".equals(name)) {
                            name = "";
                        }else if("Audio device".equals(name)){
                            name="";
                        }else if("Millet box".equals(name)){
                            name="";
                        }else if("Apple TV".equals(name)){
                            name="";
                        }else if("Custom".equals(name)){
                            name="";
                        }else if("Curtarin".equals(name)){
                            name="";
                        }else if("Magnetometer".equals(name)){
                            name="";
                        }else if("Slave Socket".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="";
                        }else if("Touch switch 1".equals(name)){
                            name="";
                        }else if("Touch switch 2".equals(name)){
                            name="";
                        }else if("Touch switch 3".equals(name)){
                            name="";
                        }
                        if(remotecategory!=null && remotecategory.equalsIgnoreCase(category)){
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi = cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype = cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            device_item.setCategory(remotecategory);
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "Air conditioner";
                        } else if ("".equals(name)) {
                            name = "Television";
                        }else if("".equals(name)){
                            name="Audio device";
                        }else if("".equals(name)){
                            name="Millet box";
                        }else if("".equals(name)){
                            name="Apple TV";
                        }else if("".equals(name)){
                            name="Custom";
                        }else if("".equals(name)){
                            name="Curtarin";
                        }else if("".equals(name)){
                            name="Magnetometer";
                        }else if("".equals(name)){
                            name="Slave Socket";
                        }else if("".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="Touch switch 1";
                        }else if("".equals(name)){
                            name="Touch switch 2";
                        }else if("".equals(name)){
                            name="Touch switch 3";
                        }
                        if(remotecategory!=null&&remotecategory.equalsIgnoreCase(category)){
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi = cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype = cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            device_item.setCategory(remotecategory);
                            list.add(device_item);
                        }

                    }

                }
            }
            else{
                // Seeding path, used only when the table has no rows at all. It inserts a row with
                // an empty name, imageview "-1" and indexs 12, and returns one DeviceItem with
                // imageview -1. A non-empty table with no matching category returns an empty list
                // and inserts nothing.
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setName("");
                deviceItem.setImageview(-1);
                list.add(deviceItem);
                ContentValues values = new ContentValues();
                values.put("name", "");
                values.put("imageview", "-1");
                values.put("indexs",12);
                db.insert(tableName,null,values);
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }

    /**
     * Reads "remote" without seeding and always leaves out serial 000000. When notadd is exactly
     * "not add", every other row is returned. For any other notadd, only rows whose addtofavourite
     * is the text "'1'" are returned. Example: rows A1 (favourite "'1'") and B2 (null) with notadd
     * "fav" give just A1. A null favourite value is not a problem here, because the literal's
     * equals is used.
     */
    public static List<DeviceItem> queryAllRemoteDevice(Context context, boolean isChinese,String notadd, String bbb) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("remote", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);
                    DeviceItem device_item;
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int categoryindex=cursor.getColumnIndex("category");
                    String category=cursor.getString(categoryindex);
                    int locindex=cursor.getColumnIndex("location");
                    String location=cursor.getString(locindex);
                    int sublocindex=cursor.getColumnIndex("sublocation");
                    String sublocation=cursor.getString(sublocindex);
                    int addfav=cursor.getColumnIndex("addtofavourite");
                    String addtofavourite=cursor.getString(addfav);
                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                        if (!serialNumber.equals("000000")) {
                            // notadd.equals is called on the argument, so a null notadd throws
                            // NullPointerException as soon as a row other than 000000 is read.
                            if(notadd.equals("not add")) {
                                device_item = new DeviceItem(serialNumber, name, code, category, location, sublocation, addtofavourite);
                                list.add(device_item);
                            }else{
                                if(addtofavourite.equals("'1'")){
                                    device_item = new DeviceItem(serialNumber, name, code, category, location, sublocation, addtofavourite);
                                    list.add(device_item);
                                }
                            }
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if ("".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        if (!serialNumber.equals("000000")) {
                            if(notadd.equals("not add")) {
                                device_item = new DeviceItem(serialNumber, name, code, category, location, sublocation, addtofavourite);
                                list.add(device_item);
                            }else{
                                if(addtofavourite.equals("'1'")){
                                    device_item = new DeviceItem(serialNumber, name, code, category, location, sublocation, addtofavourite);
                                    list.add(device_item);
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }






    /**
     * Lighter version of AddWithConfigure. It returns every "remote" row, 000000 included, as a
     * three-field DeviceItem of serial number, name and code, with the same name rewriting. The
     * empty-table seed stores only serial 000000, code 123456 and a name: "add device" in lower
     * case or "". Location, sublocation and category are left unset.
     */
    public static List<DeviceItem> queryAllDevice(Context context, boolean isChinese) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("remote", null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int serialNumberIndex = cursor.getColumnIndex("serial_number");
                    String serialNumber = cursor.getString(serialNumberIndex);
                    int codeIndex = cursor.getColumnIndex("code");
                    String code = cursor.getString(codeIndex);
                    int nameIndex = cursor.getColumnIndex("name");
                    String name = cursor.getString(nameIndex);
                    DeviceItem device_item;
                    if (isChinese) {
                        if ("add device".equals(name)) {
                            name = "";
                        } else if ("WiFi Smart Remoter".equals(name)) {
                            name = "";
                        }
                            device_item = new DeviceItem(serialNumber, name, code);
                            list.add(device_item);
                        
                    } else {
                        if ("".equals(name)) {
                            name = "add device";
                        } else if (
                                "".equals(name)) {
                            name = "WiFi Smart Remoter";
                        }
                        device_item = new DeviceItem(serialNumber, name, code);
                        list.add(device_item);                    }

                }
            } else {
                ContentValues values = new ContentValues();
                values.put("serial_number", "000000");
                if (isChinese) {
                    list.add(new DeviceItem("000000", "", "123456"));
                    values.put("name", "");
                } else {
                    list.add(new DeviceItem("000000", "add device", "123456"));
                    values.put("name", "add device");
                }
                values.put("code", "123456");
                db.insert("remote", null, values);
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }
    
    /**
     * Returns createTable-style rows in the requested category, but the first row read is always
     * added first whatever its category, and without setCategory. If that first row also matches,
     * it is added a second time with its category. Example: rows A(tv), B(ac), C(tv) with category
     * "tv" give A, A(category tv), C. An empty table is seeded exactly as in configureddevices.
     */
    public static List<DeviceItem> withoutConfigurequeryAllRemoteDevice(Context context,String tableName, boolean isChinese,String category) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        int j=0;
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("name");
                    int imageIndex = cursor.getColumnIndex("imageview");
                    String name = cursor.getString(nameIndex);
                    int imageview = cursor.getInt(imageIndex);
                    int id = cursor.getInt(idIndex);
                    DeviceItem device_item;
                    int remotename=cursor.getColumnIndex("remotecategory");
                    String remotecategory=cursor.getString(remotename);
                    if (isChinese) {
                        if ("Air conditioner".equals(name)) {
                            name = "";
                        } else if ("Television".equals(name)) {
                            name = "";
                        }else if("Audio device".equals(name)){
                            name="";
                        }else if("Millet box".equals(name)){
                            name="";
                        }else if("Apple TV".equals(name)){
                            name="";
                        }else if("Custom".equals(name)){
                            name="";
                        }else if("Curtarin".equals(name)){
                            name="";
                        }else if("Magnetometer".equals(name)){
                            name="";
                        }else if("Slave Socket".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="";
                        }else if("Touch switch 1".equals(name)){
                            name="";
                        }else if("Touch switch 2".equals(name)){
                            name="";
                        }else if("Touch switch 3".equals(name)){
                            name="";
                        }
                        // j changes from 0 to 1 after the first row, so this block runs once per
                        // call and only for the row the cursor yields first.
                        if(j==0){
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            list.add(device_item);
                            j++;
                        }
                        if(remotecategory!=null && remotecategory.equalsIgnoreCase(category)) {
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi = cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype = cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            device_item.setCategory(remotecategory);
                            list.add(device_item);
                        }
                    } else {
                        if ("".equals(name)) {
                            name = "Air conditioner";
                        } else if ("".equals(name)) {
                            name = "Television";
                        }else if("".equals(name)){
                            name="Audio device";
                        }else if("".equals(name)){
                            name="Millet box";
                        }else if("".equals(name)){
                            name="Apple TV";
                        }else if("".equals(name)){
                            name="Custom";
                        }else if("".equals(name)){
                            name="Curtarin";
                        }else if("".equals(name)){
                            name="Magnetometer";
                        }else if("".equals(name)){
                            name="Slave Socket";
                        }else if("".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="Touch switch 1";
                        }else if("".equals(name)){
                            name="Touch switch 2";
                        }else if("".equals(name)){
                            name="Touch switch 3";
                        }
                        if(j==0){
                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            list.add(device_item);
                            j++;
                        }
                        if (remotecategory != null && remotecategory.equalsIgnoreCase(category)) {

                            device_item = new DeviceItem(name, imageview, id);
                            String sub_Devi = cursor.getString(cursor.getColumnIndex("sub_Dev"));
                            device_item.setSubDev(sub_Devi);
                            String subtype = cursor.getString(cursor.getColumnIndex("sub_type"));
                            device_item.setSubType(subtype);
                            device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                            device_item.setCategory(remotecategory);
                            list.add(device_item);

                        }
                    }

                }
            }
            else {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setName("");
                deviceItem.setImageview(-1);
                list.add(deviceItem);
                ContentValues values = new ContentValues();
                values.put("name", "");
                values.put("imageview", "-1");
                values.put("indexs",12);
                db.insert(tableName,null,values);
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }
    /**
     * Returns every row of a createTable-style table with the names rewritten by language. sub
     * device, sub type, index and category are copied from each row without filtering. Unlike
     * configureroomddevices, category is set even when remotecategory is null, and an empty table
     * gives an empty list with no seed.
     */
    public static List<DeviceItem> queryAllRemoteDevice(Context context,String tableName, boolean isChinese) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("name");
                    int imageIndex = cursor.getColumnIndex("imageview");
                    String name = cursor.getString(nameIndex);
                    int imageview = cursor.getInt(imageIndex);
                    int id = cursor.getInt(idIndex);
                    DeviceItem device_item;
                    if (isChinese) {
                        if ("Air conditioner".equals(name)) {
                            name = "";
                        } else if ("Television".equals(name)) {
                            name = "";
                        }else if("Audio device".equals(name)){
                            name="";
                        }else if("Millet box".equals(name)){
                            name="";
                        }else if("Apple TV".equals(name)){
                            name="";
                        }else if("Custom".equals(name)){
                            name="";
                        }else if("Curtarin".equals(name)){
                            name="";
                        }else if("Magnetometer".equals(name)){
                            name="";
                        }else if("Slave Socket".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="";
                        }else if("Touch switch 1".equals(name)){
                            name="";
                        }else if("Touch switch 2".equals(name)){
                            name="";
                        }else if("Touch switch 3".equals(name)){
                            name="";
                        }
                        device_item = new DeviceItem(name, imageview, id);
                        String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));
                        device_item.setSubDev(sub_Devi);
                        String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                        device_item.setSubType(subtype);
                        device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                        device_item.setCategory(cursor.getString(cursor.getColumnIndex("remotecategory")));
                        list.add(device_item);
                    } else {
                        if ("".equals(name)) {
                            name = "Air conditioner";
                        } else if ("".equals(name)) {
                            name = "Television";
                        }else if("".equals(name)){
                            name="Audio device";
                        }else if("".equals(name)){
                            name="Millet box";
                        }else if("".equals(name)){
                            name="Apple TV";
                        }else if("".equals(name)){
                            name="Custom";
                        }else if("".equals(name)){
                            name="Curtarin";
                        }else if("".equals(name)){
                            name="Magnetometer";
                        }else if("".equals(name)){
                            name="Slave Socket";
                        }else if("".equals(name)){
                            name="";
                        }else if("".equals(name)){
                            name="Touch switch 1";
                        }else if("".equals(name)){
                            name="Touch switch 2";
                        }else if("".equals(name)){
                            name="Touch switch 3";
                        }
                        device_item = new DeviceItem(name, imageview, id);
                        //set subdev
                        String sub_Devi=cursor.getString(cursor.getColumnIndex("sub_Dev"));

                        device_item.setSubDev(sub_Devi);
                        String subtype=cursor.getString(cursor.getColumnIndex("sub_type"));
                        device_item.setSubType(subtype);
                        device_item.setIndex(cursor.getInt(cursor.getColumnIndex("indexs")));
                        device_item.setCategory(cursor.getString(cursor.getColumnIndex("remotecategory")));
                        list.add(device_item);
                    }

                }
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }

    /**
     * Reads every key row. Without a count check, an empty table simply gives an empty list.
     * getColumnIndex returns -1 for a missing column, so the table must have all the
     * createKeyTable columns read here. islearn must be non-null, which all the key inserts in
     * this class ensure. A NULL buttonId, as in sign-keyed rows, reads as 0.
     */
    public static List<DeviceItem> queryAllRemoteKey(Context context, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int buttonIdIndex = cursor.getColumnIndex("buttonId");
                int ir_dataIndex = cursor.getColumnIndex("ir_data");
                int signIndex = cursor.getColumnIndex("sign");
                int nameIndex = cursor.getColumnIndex("name");
                int islearnIndex = cursor.getColumnIndex("islearn");
                int idIndex = cursor.getColumnIndex("id");
                int buttonId = cursor.getInt(buttonIdIndex);
                String ir_data = cursor.getString(ir_dataIndex);
                String sign = cursor.getString(signIndex);
                String name = cursor.getString(nameIndex);
                DeviceItem device_item = new DeviceItem(buttonId, ir_data, sign, name);
                String islearn = cursor.getString(islearnIndex);
                device_item.setLearn(islearn.equals("1"));
                device_item.setId(cursor.getInt(idIndex));
                String pos=cursor.getString(cursor.getColumnIndex("position"));
                device_item.setKey_position(pos);
                list.add(device_item);
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }
    /**
     * Same as queryAllRemoteKey, but also carries key_name. key_name is passed to the constructor
     * and then set again with setKeyname from the same column, so both end up holding the stored
     * value.
     */
    public static List<DeviceItem> queryAllRemoteKeyTest(Context context, String tableName) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int buttonIdIndex = cursor.getColumnIndex("buttonId");
                int ir_dataIndex = cursor.getColumnIndex("ir_data");
                int signIndex = cursor.getColumnIndex("sign");
                int nameIndex = cursor.getColumnIndex("name");
                int islearnIndex = cursor.getColumnIndex("islearn");
                int idIndex = cursor.getColumnIndex("id");
                int keyName = cursor.getColumnIndex("key_name");
                int buttonId = cursor.getInt(buttonIdIndex);
                String ir_data = cursor.getString(ir_dataIndex);
                String Keyname=cursor.getString(keyName);
                String sign = cursor.getString(signIndex);
                String name = cursor.getString(nameIndex);
                DeviceItem device_item = new DeviceItem(buttonId, ir_data, sign, name,Keyname);
                String islearn = cursor.getString(islearnIndex);
                device_item.setLearn(islearn.equals("1"));
                device_item.setId(cursor.getInt(idIndex));
                device_item.setKeyname(cursor.getString(keyName));
                device_item.setKey_position(cursor.getString(cursor.getColumnIndex("position")));
                list.add(device_item);
            }
            cursor.close();
            db.close();
        } else {
            db.close();
            return null;
        }
        return list;
    }


    /**
     * Strips hyphens from the name, for example "AB-12-34" becomes "AB1234", and counts its rows
     * with DatabaseUtils.queryNumEntries, which runs SELECT COUNT(*). A table that does not exist
     * makes the query throw, and the exception is not caught here.
     */
    public static long getRemotecount(Context context,String TABLE_NAME){
        TABLE_NAME=TABLE_NAME.replace("-","");
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        long cnt=DatabaseUtils.queryNumEntries(db,TABLE_NAME);
        db.close();
        return cnt;
    }
    /**
     * Creates a per-remote device table only when one of that name does not exist, so repeated
     * calls are harmless. The name goes into the SQL unquoted and is not stripped of hyphens here.
     * Callers must pass a plain identifier such as the hyphen-free form that AddVoiceCommand and
     * getRemotecount use. Every column except id is text.
     */
    public static void createTable(Context context,String tableName) {

        String CREATE_REMOTE_TABLE = "CREATE TABLE if not exists " + tableName + " (indexs text, name text, imageview text,sub_Dev text,sub_type text,remotecategory text,location text,sublocation text,voicecommand text, id integer primary key autoincrement)";
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(CREATE_REMOTE_TABLE);
        db.close();
    }

    /**
     * Key-table counterpart of createTable, also idempotent through "if not exists". Every column
     * except the autoincrement id is declared text, so buttonId and islearn are stored as text.
     */
    public static void createKeyTable(Context context,String tableName) {
        String CREATE_KEY_TABLE = "CREATE TABLE if not exists " + tableName + " (position text,islearn text,sign text,name text,buttonId text, ir_data text, remotecategory text,globalcategory text,voicecommand text, key_name text,id integer primary key autoincrement)";
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(CREATE_KEY_TABLE);
        db.close();
    }

    /**
     * Empties a table but keeps its schema. Because id is declared AUTOINCREMENT, SQLite keeps the
     * table's sqlite_sequence entry after DELETE, so new rows continue numbering after the highest
     * id used before.
     */
    public static void clearKeyTable(Context context,String tableName) {
        String sql = "delete from " + tableName;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Drops a single named table. "if exists" makes a missing table a no-op instead of an error.
     */
    public static void dropTable(Context context,String tableName) {
        String sql = "drop table if exists " + tableName;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Drops every table whose name contains DID with its hyphens removed. This is a substring
     * test, so DID "AB-1" drops tables named "AB1", "AB12" and "remoteAB1x" alike. A null or empty
     * DID does nothing. Table names come from sqlite_master in name order.
     */
    public static void dropRemoteKeyTable(Context context, String DID) {
        if (!TextUtils.isEmpty(DID)) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name.contains(DID.replace("-", ""))) {
                    Log.i("TAG", "-----delete---------" + name + "------------");
                    String sql = "drop table if exists " + name;
                    db.execSQL(sql);
                }
            }
            cursor.close();
            db.close();
        }
    }


}
