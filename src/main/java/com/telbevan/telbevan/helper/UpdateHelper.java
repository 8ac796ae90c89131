/*
 * Checks over HTTP whether a gateway needs a software upgrade and reports the answer to a
 * listener, through a single enum-constant instance. updateDeviceVersion sends a command built for
 * the given imei and reads suc, ver and hw from the reply. compareVersion compares the two
 * dot-separated numeric strings to choose between onNeedUpdate and onNotRequired. JSON errors in
 * the reply and request failures both reach onFailed.
 */
package com.telbevan.telbevan.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.net.CommandBuilder;
import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.net.http.HttpRequests;
import com.telbevan.telbevan.listener.UpdateChangeListener;
import com.telbevan.telbevan.listener.UpdateVersionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single constant mInstance makes the enum act as a process-wide singleton.
 */
public enum UpdateHelper {

    mInstance;

    private static Handler handler = new Handler();
    private UpdateChangeListener changeListener;
    private Context context;
    private String text;
    private DeviceItemBean deviceItem;

    public final void updateDeviceVersion(final String url, final String imei, final UpdateVersionListener listener) {
        // If imei or url is empty, the method returns without touching the listener, so the caller
        // gets no callback at all.
        if (TextUtils.isEmpty(imei) | TextUtils.isEmpty(url)) return;

        HttpRequests.sendRequest(url, CommandBuilder.buildSubDevCommand(imei), new HttpCallback() {
            @Override
            public void receiveSuccess(JSONObject jsonObject) {
                try {
                    // getInt and getString throw JSONException when a key is missing or has the
                    // wrong type, which ends in onFailed.
                    int suc = jsonObject.getInt("suc");
                    // Compared part by part: "2.0.10" is below "2.1.0".
                    String ver = jsonObject.getString("ver");
                    String hw = jsonObject.getString("hw");
                    if (listener != null) {
                        // An update is reported only when suc is 0 and hw is higher than ver.
                        if (suc == 0 && compareVersion(hw, ver) > 0) {
                            listener.onNeedUpdate(jsonObject.getString("ver"), jsonObject.getString("hw"));
                        } else {
                            listener.onNotRequired();
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) listener.onFailed(e);
                }
            }

            @Override
            public void receiveFailed(String errorMsg) {
                // A request failure reaches the listener as a generic Exception; errorMsg is not
                // passed on.
                if (listener != null) listener.onFailed(new Exception("Get infomation from server failed"));

            }
        });
    }

    public final void sendUpdateCpmmand(final String url, final String imei) {
        if (!TextUtils.isEmpty(imei)) {
            HttpRequests.sendRequest(url, CommandBuilder.buildQueryCommand(imei), new HttpCallback() {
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

    private static int compareVersion(String a, String b) {
        // split takes a regular expression, so the dot is escaped; a missing part counts as "0",
        // making "1.2" equal to "1.2.0".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Returns the first non-zero difference, so only the sign matters: "2.3" against
            // "2.10" gives 3 - 10 = -7.
            int d = parseVersion(i < x.length ? x[i] : "0") - parseVersion(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parseVersion(String version) {
        int ret = 0;
        try {
            // A part that is not a plain integer, such as "b1" or an empty string, parses to 0, so
            // "1.b1" equals "1.0".
            ret = Integer.valueOf(version);
        } catch (NumberFormatException ex) {
        }
        return ret;
    }
}
