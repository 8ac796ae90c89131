package com.belbera.ismart.Utils;

import android.util.Log;

/**
 * 日志信息输出控制器
 */
public class Lg {
	// 是否允许输出log信息
	private final static boolean isDebug = true;

	/**
	 * 调试信息
	 * @param TAG
	 * @param msg
	 */
	public static void v(String TAG, String msg) {
		// isDebug is a compile-time constant, so setting it to false lets these bodies compile
		// away. Each message repeats the tag followed by "----".
		if (isDebug) {
			Log.v(TAG, TAG+"----" + msg);
		}
	}

	/**
	 * 调试信息
	 * @param TAG
	 * @param msg
	 */
	public static void d(String TAG, String msg) {
		if (isDebug) {
			Log.d(TAG, TAG+"----" + msg);
		}
	}

	/**
	 * 提示信息
	 * @param TAG
	 * @param msg
	 */
	public static void i(String TAG, String msg) {
		if (isDebug) {
			Log.i(TAG, TAG+"----" + msg);
		}
	}

	/**
	 * 错误信息
	 * @param TAG
	 * @param msg
	 */
	public static void e(String TAG, String msg) {
		if (isDebug) {
			Log.e(TAG, TAG+"----" + msg);
		}
	}
	
}
