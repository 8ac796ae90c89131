package com.belbera.ismart.Utils;

import android.content.Context;
import android.util.Log;

import com.belbera.ismart.constant.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor ignores its context. The IP helpers are instance methods and the senders are
 * static.
 */
public class HttpUtils {

	public HttpUtils(Context context) {
                
	}

	/**
	 * convert int to ip
	 * 
	 * @param ipInt
	 *            address to be calculated
	 * @return ip address
	 */
	public String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public String ToIp(int ip) {
		StringBuilder sb = new StringBuilder();
		sb.append(ip & 0xFF).append(".");
		sb.append((ip >> 8) & 0xFF).append(".");
		sb.append((ip >> 16) & 0xFF).append(".");
		sb.append("255");
		return sb.toString();
	}

	/**
	 * get the PATH
	 * 
	 * @param ip
	 *            address to be calculated
	 * @return mIpPath
	 */
	public String ipToPATH(String ip) {
		// Gives only scheme, host and port, with no trailing slash or path.
		String mIpPath = "http://" + ip + ":" + Constant.COMMUNICATION_PORT;
		return mIpPath;
	}

	/**
	 * submitted to the server json string
	 * 
	 * @param jsonString
	 *            The string to send
	 * @param coding
	 *            encoding methods
	 * @param PATH
	 *            server of address
	 * @return The server returns the data
	 */
	public static JSONObject sendPostMessage(String jsonString, String coding,
			String PATH) {
		// Returns null for any failure: a status other than 200, a timeout or other I/O error, or
		// a body that is not a JSON object. The call blocks, so it must run off the main thread.
		JSONObject resultObject = null;
		String urlPath = PATH;
		Log.i(Constant.TAG, "urlPath-------------->>" + urlPath);
		try {
			URL url = new URL(urlPath);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			// The connect and read timeouts are 2 s each, so an unreachable host fails after about
			// 2 s instead of hanging.
			urlConn.setConnectTimeout(2000);
			urlConn.setReadTimeout(2000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestProperty("Content-Type", "json/application");
			urlConn.setRequestProperty("User-Agent", "WIFI-JX");
			urlConn.setRequestProperty("Charset", coding);
			urlConn.connect();

			OutputStream outputStream = urlConn.getOutputStream();
			// The body uses the platform default charset. The coding argument only sets the
			// Charset header and decodes the reply.
			outputStream.write(jsonString.getBytes());
			outputStream.flush();
			outputStream.close();

			int responseCode = urlConn.getResponseCode();
			if (responseCode == 200) {
				Log.i(Constant.TAG,"------------------->>\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdtcp\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00b3\u00c9\u00b9\u00ef\u00bf\u00bd!");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream(), coding));
				String line = "";
				String retData = "";
				// readLine strips line breaks, so a reply split over several lines is joined
				// without separators before parsing.
				while ((line = in.readLine()) != null) {
					retData += line;
				}
				resultObject = new JSONObject(retData);
				in.close();
				urlConn.disconnect();
			} else {
				Log.i(Constant.TAG,"------------------->>\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdtcp\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00a7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd!");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Lg.e(Constant.TAG,"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00a7\u00ef\u00bf\u00bd\u00dc\u00a3\u00ef\u00bf\u00bd" + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Posts the data to the local host (Constant.PATH)
	 * 
	 * @param obj
	 *            the data to send
	 * @return the data returned by the server
	 */
	public static JSONObject Http_send(JSONObject obj) {
		Log.i(Constant.TAG, "Constant.PATH-------------->>" + Constant.PATH);
		// obj must not be null, because its toString() is called here.
		return sendPostMessage(obj.toString(), "utf-8", Constant.PATH);
	}

	/**
	 * Posts the data to the remote host (Constant.PATH1)
	 * 
	 * @param filter
	 *            the data to send
	 * @return the data returned by the server
	 */
	public static JSONObject Http_Remotesend(JSONObject filter) {
		Log.i(Constant.TAG, "Constant.PATH1-------------->>" + Constant.PATH1);
		return sendPostMessage(filter.toString(), "utf-8",
				Constant.PATH1);
	}

	/**
	 * Posts the data to the remote host (Constant.PATH1)
	 * 
	 * @param filter
	 *            the data to send (json string)
	 * @return the data returned by the server
	 */
	public static JSONObject sendHttpRequest(String filter) {
		return sendPostMessage(filter, "utf-8", Constant.PATH1);
	}

	/**
	 * get the remote server ip
	 * 
	 * @param list
	 *            device id list
	 * @return request parameters
	 */
	public static LinkedHashMap<String,Object> getRemoteServerIp(LinkedList<String> list) {
		LinkedHashMap<String,Object> filter = new LinkedHashMap<String,Object>();
		// app_cmd is sent as the string "101". The "list" key is added only for a non-empty list,
		// so a null or empty list sends app_cmd alone.
		filter.put("app_cmd", "101");
		if (list != null) {
			if (list.size() > 0) {
				JSONArray message_array = new JSONArray(list);
				filter.put("list", message_array);
			}
		}
		return filter;
	}
	

}
