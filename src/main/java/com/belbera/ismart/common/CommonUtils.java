package com.belbera.ismart.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;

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

    /**
     * The picture of a gallery pick that asked for a 256x256 square crop with "return-data": a
     * gallery that honours it puts the cropped bitmap under "data"; one that ignores it hands back
     * the picture's content URI, cut here to the same square.
     */
    public static Bitmap pickedPicture(Context context, Intent data) throws IOException {
        if (data.getData() == null) {
            return (Bitmap) data.getExtras().getParcelable("data");
        }
        return ThumbnailUtils.extractThumbnail(
                MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData()), 256, 256);
    }
}
