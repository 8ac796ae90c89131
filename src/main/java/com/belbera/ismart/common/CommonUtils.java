package com.belbera.ismart.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    // 判断数据库中是否存在该表
    public static boolean tabIsExist(String tabName, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{tabName});
        boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return exist;
    }

    // 隐藏软键盘
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
