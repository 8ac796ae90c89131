/*
 * Handles Tencent XG push callbacks. The register, unregister and tag callbacks each build a short
 * status text from the error code, log it and pass it to show. A shown notification is copied,
 * together with the current time, into an XGNotification, and its content is put on the intent
 * field as the "broadcast" extra. A clicked notification with action type 0 opens an activity
 * through an implicit intent that carries the content. For a pass-through text message, the
 * "content" value of its custom JSON is logged.
 */
package com.belbera.ismart.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.constant.Constant;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    public static final String TAG = "TPush1";
	/**
	 * One intent per receiver instance with a fixed action; each shown notification overwrites its
	 * "broadcast" extra.
	 */
	private Intent intent=new Intent("DoorRing.MainActivity.UPDATE_RecentRing");
    private void show(Context context, String text) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    	Lg.d(TAG, "---------onNotifactionShowedResult--------------");
        // Both arguments must be present; otherwise nothing is recorded.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // Stamps the record as year-month-day hour:minute:second in the device's default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = Calendar.getInstance().getTime();
		String time = formatter.format(curDate);
		notific.setUpdate_time(time);

     	Log.i(Constant.TAG, "" + notifiShowedRlt.getContent());
     	String notificationContent = notifiShowedRlt.getContent();

     	intent.putExtra("broadcast",notificationContent);
    }
   

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    	Lg.d(TAG, "---------onUnregisterResult--------------");
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success and gives an empty text; any other code is logged as its
        // number.
        if (errorCode == 0) {
            text = "";
        } else {
            text = "" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    	Lg.d(TAG, "---------onSetTagResult--------------");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The text starts with a quote character followed by the tag name, and on failure the
            // error code is appended.
            text = "\"" + tagName + "";
        } else {
            text = "\"" + tagName + "" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    	Lg.d(TAG, "---------onDeleteTagResult--------------");
        if (context == null) {
            return;
        }
        String text = "";
        // Uses the same text rules as onSetTagResult.
        if (errorCode == 0) {
            text = "\"" + tagName + "";
        } else {
            text = "\"" + tagName + "" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    	Lg.d(TAG, "---------onNotifactionClickedResult--------------");
        if (context == null || message == null) {
            return;
        }
        // Action type 0 opens the activity registered for the custom action and category. Type 2
        // is accepted but does nothing, and other types are ignored.
        if (message.getActionType() == 0L) {
            String myContent = message.getContent();

                Intent i = new Intent(
						"com.telbevan.smarthome.push.NOFITFY_VIEW");

				i.addCategory("com.telbevan.smarthome.push.CUSTOM_NOTIFY_VIEW");

				// The new-task flag is needed because the activity is started from a receiver
				// context rather than from an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 系统创建一个新的Task来盛放Activity

				i.putExtra("content", myContent);

				context.startActivity(i);

        } else if (message.getActionType() == 2L) {
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    	Lg.d(TAG, "---------onRegisterResult--------------");
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // On success the text is the register result's string form; on failure the error code is
        // appended to it.
        if (errorCode == 0) {
            text = message + "";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    	Lg.d(TAG, "---------onTextMessage--------------");
        if (context == null || message == null) {
            return;
        }

        String text = "" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Null or empty custom content is skipped, and isNull skips a missing or JSON-null
        // "content" key. Malformed JSON is printed, and the message text is still logged
        // afterwards.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("content")) {
                    String value = obj.getString("content");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        Log.d(LogTag, text);
        show(context, text);
    }

}
