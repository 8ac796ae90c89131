/*
 * Builds and reads a text frame of the form type&-&id&-&json&-&end, where json is the Gson form of
 * a MainDataBean. toProtocol writes the frame; parseProtocol and getDeviceType split a received
 * frame on the same separator to get the bean from the third field or the type from the first.
 */
package com.belbera.ismart.data_interaction.bean;

import android.text.TextUtils;

import com.belbera.ismart.Utils.Lg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class ProtocolHelper {

	private static final String TAG = ProtocolHelper.class.getSimpleName();

	public static String parseJson(MainDataBean bean) {

		Gson gson = new GsonBuilder().create();
		Lg.v(TAG, gson.toJson(bean));
		// The bean is turned into JSON twice, once for the log line and once for the return value.
		return gson.toJson(bean);
	}

	public static MainDataBean toMainDataBean(String json) {

		Gson gson = new Gson();

		return gson.fromJson(json, MainDataBean.class);
	}

	public static<T> String mapToJson(Map<String, T> map) {

		Gson gson = new Gson();

		String jsonStr = gson.toJson(map);

		return jsonStr;
	}

	public static String toProtocol(String type , int id , MainDataBean bean) {

		String pro = "" ;

		StringBuilder sb = new StringBuilder();
		// For example, type "tv", id 3 and bean {…} give "tv&-&3&-&{…}&-&end".
		sb.append(type).append("&-&")
			.append(id + "").append("&-&")
			.append(parseJson(bean)).append("&-&end");
		pro = sb.toString();

		return pro;
	}

	public static MainDataBean parseProtocol(String protocol) {
		MainDataBean bean = null;
		// A null or empty frame, or one with fewer than three fields and so no JSON part, gives
		// null.
		if (TextUtils.isEmpty(protocol)) return bean;
		String[] temp = protocol.split("&-&");
		if (temp.length < 3) return bean;
		bean = ProtocolHelper.toMainDataBean(temp[2]);
		return bean;
	}

	public static String getDeviceType(String protocol) {
		String type = null;
		if (TextUtils.isEmpty(protocol)) return type;
		String[] temp = protocol.split("&-&");
		if (temp.length < 1) return type;
		type = temp[0];

		return type;
	}

}
