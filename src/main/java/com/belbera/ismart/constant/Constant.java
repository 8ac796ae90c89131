/*
 * Holds app-wide string and port values, plus mutable static fields that act as shared process
 * state. It also wraps one private SharedPreferences file, named by KEY_CODE, for the add-device
 * flow. The add methods write keys with commit, and the get methods read the same keys back,
 * returning null for any key never written. Every method opens that file afresh through the given
 * Context, so the values live in the file rather than in this class and outlast the activity that
 * wrote them.
 */
package com.belbera.ismart.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {
	
	
	public static final String TYPE_INFRA = "Infra";
	public static final String TYPE_PLUG = "Plug";
	public static final String CONFIG_SUCCESS = "RMTSMARTCONFIGACK";

	public static final String MULTICASTHOST = "224.0.0.1";
	/**
	 * Unlike the final ports, this field and COMMUNICATION_PORT are plain static ints, so any code
	 * can reassign them and every later reader sees the new value.
	 */
	public static int SMART_CONFIG_PORT = 15000;// smartconfigport
	public static final int DEVICE_PROBE_PORT = 15002;
	public static final int DATA_TCP_PORT = 15101;
	public static final int DATA_SOCKET_PORT = 15100;
	public static int COMMUNICATION_PORT = 6002;

	public static final String Long_Socket = "com.telbevan.smarthome.common.BackService";

	/**
	 * These non-final statics start as null until some caller assigns them, and every class in the
	 * process shares the one value.
	 */
	public static String SWITCHCOMMAND;
	public static String DID;

	public static final String SharePerference = "HAIDIAN";

	public static final String PATH_URL = "http://query.cloud.example:6001";
	public static String PATH;
	public static String PATH1;

	public static String TAG = "SmartHome";
	public static boolean Is_Config = false;
	public static boolean IsLocal = false;
	public static int POWTAG = 0;
	public static String currPow;

	public static String DEVICE_IP;
	public static String DEVICE_ID;

	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static float density = 0;
	public static final String export_msg_req = "REQ_EXPORT";
	public static final String export_msg = "EXPORT_READY:";

	public static long LAST_SEND_RF_TIME = 0;

	public static final long RF_TIME_DIFFERENCE = 2000;

	public static final String udp_reserver_action = "com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive";
	private static final String KEY_CODE = "oneKeySet";

	public static void adddevice(Context ctx, String category,
			String remotetype, String fromdashbord, String selectcategory,
			String sublocation) {

		// Both of the last two keys written here are also written by addsubloc, so whichever of
		// the two methods runs last decides what getsublocation and getselectcategory return.
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		mEditor.putString("fromdashbord", fromdashbord);
		mEditor.putString("category", category);
		mEditor.putString("remotetype", remotetype);
		mEditor.putString("selectcategory", selectcategory);
		mEditor.putString("sublocation", sublocation);
		// commit writes to storage synchronously before it returns, so a getter called right
		// afterwards sees the new values.
		mEditor.commit();

	}

	public static void addsubloc(Context ctx, String sublocation,
			String selectcategory) {

		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		mEditor.putString("selectcategory", selectcategory);
		mEditor.putString("sublocation", sublocation);
		mEditor.commit();

	}

	public static String getcategoryname(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String category = settings.getString("category", null);
		return category;
	}

	public static String getremotetype(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String remotetype = settings.getString("remotetype", null);
		return remotetype;
	}

	public static String getsublocation(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String sublocation = settings.getString("sublocation", null);
		return sublocation;
	}

	public static String getfromdagbord(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String fromdashbord = settings.getString("fromdashbord", null);
		return fromdashbord;
	}

	public static String getselectcategory(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String selectcategory = settings.getString("selectcategory", null);
		return selectcategory;
	}

	public static void addremotelocation(Context ctx, String remotename,
			String remoteid) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		// Name and id are stored as one string joined by a single space, e.g. name "Hall" and id
		// "7" give "Hall 7"; a null argument becomes the text "null" through string concatenation.
		mEditor.putString("remoteloc", remotename + " " + remoteid);
		mEditor.commit();

	}

	/**
	 * Returns the combined string from addremotelocation unchanged, or null if it was never
	 * stored. Callers must split it themselves, and a name that contains a space makes the split
	 * point ambiguous.
	 */
	public static String getremoteloc(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY_CODE, Context.MODE_PRIVATE);
		String device_info = settings.getString("remoteloc", null);
		return device_info;
	}

}
