package com.telbevan.telbevan.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.common.update.UpdateParams;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.net.http.HttpRequests;
import com.telbevan.telbevan.listener.UpdateChangeListener;
import com.telbevan.telbevan.listener.UpdateVersionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-element enum, so mInstance is the only instance.
 */
public enum UpdateHelper {

    mInstance;

    /**
     * Created when the enum class initialises, so it binds to that thread's Looper.
     */
    private static Handler handler = new Handler();
    private UpdateChangeListener changeListener;
    private Context context;
    private String text;
    private DeviceItemBean deviceItem;

    public final void updateDeviceVersion(final String url, final String imei, final UpdateVersionListener listener) {
        // If either argument is empty, this returns before any request, and the listener is not
        // called at all.
        if (TextUtils.isEmpty(imei) | TextUtils.isEmpty(url)) return;

        HttpRequests.sendRequest(url, UpdateParams.versionQuery(imei), new HttpCallback() {
            @Override
            public void receiveSuccess(JSONObject jsonObject) {
                try {
                    int suc = jsonObject.getInt("suc");
                    // Dots are stripped before parsing. For example, ver "2.0.5" becomes 205 and
                    // hw "2.1.0" becomes 210.
                    String ver = jsonObject.getString("ver").replace(".", "");
                    String hw = jsonObject.getString("hw").replace(".", "");
                    if (listener != null) {
                        // An update is reported only when suc is 0 and hw parses higher than ver.
                        // With 210 > 205 this calls onNeedUpdate with the original dotted strings.
                        if (suc == 0 && parseVersion(hw) > parseVersion(ver)) {
                            listener.onNeedUpdate(jsonObject.getString("ver"), jsonObject.getString("hw"));
                        } else {
                            listener.onNotRequired();
                        }
                    }
                } catch (JSONException e) {
                    // A missing or mistyped "suc", "ver" or "hw" field lands here.
                    if (listener != null) listener.onFailed(e);
                }
            }

            @Override
            public void receiveFailed(String errorMsg) {
                if (listener != null) listener.onFailed(new Exception("Get infomation from server failed"));

            }
        });
    }

    /**
     * Only imei is checked. Both callbacks are empty, so the outcome never reaches the caller.
     */
    public final void sendUpdateCpmmand(final String url, final String imei) {
        if (!TextUtils.isEmpty(imei)) {
            HttpRequests.sendRequest(url, UpdateParams.updateCommand(imei), new HttpCallback() {
                private UpdateHelper owner;

                @Override
                public void receiveSuccess(JSONObject jsonObject) {

                }

                @Override
                public void receiveFailed(String errorMsg) {
                }
            });
        }
    }

    /**
     * Any string that does not parse as an int counts as 0, including one outside the int range.
     */
    private static int parseVersion(String version) {
        int ret = 0;
        try {
            ret = Integer.valueOf(version);
        } catch (NumberFormatException ex) {
        }
        return ret;
    }
}
