/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the text of the
 * toast on screen instead of queuing another. The first call creates it with its context and
 * duration. Every later call only swaps the text and shows it again.
 */
package com.belbera.ismart.Utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

	//internal reference of single point of entry for Toast
    public static Toast mToast;

    /**
     * only one of toast will be showing 
     */
    public static void showToastShortOnce(Context context, String content) {

        // The duration is fixed when the toast is first created. Later calls only change the text,
        // so a long call after a short toast still shows for the short time.
        if (mToast == null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }  else {
            mToast.setText(content);
        }
        mToast.show();
    }

    public static void showToastShortOnce(Context context, int contentRes) {

        if (mToast == null) {
            mToast = Toast.makeText(context, contentRes, Toast.LENGTH_SHORT);
        }  else {
            mToast.setText(contentRes);
        }
        mToast.show();
    }


    /**
     * only one of toast will be showing for long
     */
    public static void showToastLongOnce(Context context, String content) {

        if (mToast == null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        }  else {
            mToast.setText(content);
        }
        mToast.show();
    }

    public static void showToastLongOnce(Context context, int contentRes) {

        if (mToast == null) {
            mToast = Toast.makeText(context, contentRes, Toast.LENGTH_LONG);
        }  else {
            mToast.setText(contentRes);
        }
        mToast.show();
    }
}
