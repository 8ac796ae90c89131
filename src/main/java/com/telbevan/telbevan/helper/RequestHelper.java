/*
 * Sends a request string to a device either over the local socket kept by SocketHelper or as HTTP
 * to the device's server address. requestData first tries to connect locally to the device ip,
 * then uses the local path if ConnectionState reports a connection and the remote path otherwise.
 * Both paths report through ResponseCallBack with a numeric id and the reply parsed as JSON.
 * createSocket, releaseSocket and restartSocket manage a single connection, whose host is read
 * back from ConnectionState.
 */
package com.telbevan.telbevan.helper;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.net.http.HttpRequests;
import com.telbevan.telbevan.socket.ConnectionState;
import com.telbevan.telbevan.socket.SocketHelper;
import com.telbevan.telbevan.socket.channel.ReceiveCallback;
import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.listener.ILocalMessage;
import com.telbevan.telbevan.listener.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    private static volatile RequestHelper instance = null;
    private static volatile SocketHelper socketManager = SocketHelper.getInstance();
    /**
     * Counts requestData calls that found no connection and tried to connect. It is shared across
     * all devices because the helper is a singleton. For example, three calls to an unreachable
     * device each call createSocket, and a fourth goes straight to the server. It resets to 0 only
     * when a call finds the link up.
     */
    private int retryCount = 0;

    private RequestHelper() {
    }

    /**
     * Description: 判断本地连接是否正常
     */
    public boolean isLocalConnected() {
        return ConnectionState.getInstance().isConnected();
    }

    /**
     * Description: 创建本地连接
     */
    public void createSocket(String ip) {

        // An empty ip leaves any current connection as it is.
        if (TextUtils.isEmpty(ip)) {
            Logger.logInfo("FindBugs", "--------TextUtils.isEmpty(ip)----------->");
            return;
        } else {
            if (isLocalConnected()) {
                Logger.logInfo("FindBugs", "--------isLocalConnected()==true----------->");
                // Already connected to the same host means nothing is done. Connected to another
                // host means the current socketManager connection is closed before connecting to
                // the new ip.
                if (TextUtils.equals(ip,ConnectionState.getInstance().getHost())) {
                    Logger.logInfo("FindBugs", "--------TextUtils.equals(ip, Session.getInstance().getHost())----------->");
                    return;
                } else {
                    releaseSocket();
                }
            }
        }
        Logger.logError("FindBugs", "--------restartConnnect----req--->");
        // AppConfig.localCommunicationPort is read at each connect, so later TelbeVan.init values
        // apply to new connections.
        socketManager.connect(ip, AppConfig.localCommunicationPort);
    }

    /**
     * Description: 关闭本地连接
     */
    public void releaseSocket() {
        socketManager.disconnect();
    }

    /**
     * Description: 重新创建socket
     */
    public void restartSocket() {
        // Reconnects to the last host recorded in ConnectionState, and only when not connected.
        if (!isLocalConnected()) {
            Logger.logInfo("FindBugs", "--------restartConnnect----req--->");
            socketManager.connect(ConnectionState.getInstance().getHost(), AppConfig.localCommunicationPort);
        }
    }

    /**
     * Description: 向前台界面注册监听
     */
    public void registerListener(ILocalMessage listener) {
        socketManager.setGlobalMessageListener(listener);
    }

    /**
     * Description: 移除前台界面注册的监听
     */
    public void unRegisterListener() {
        socketManager.clearGlobalMessageListener();
    }

    /**
     * Description: 统一请求接口
     */
    public void requestData(DeviceItemBean device, final String params, final ResponseCallBack callBack) {
        // A null device fails at once, before any connect attempt.
        if (device == null) {
            if (callBack != null) {
                callBack.onFailed(new Exception("either ip or serverIp can not be null"));
            }
            return;
        }
        if (!isLocalConnected()) {
            if (retryCount < 3) {
                createSocket(device.getIp());
                retryCount++;
            }
        }
        // Checked again because createSocket may have just connected. If the link is still down,
        // this request goes to the server instead.
        if (isLocalConnected()) {
            retryCount = 0;
            requestLocalData(device.getIp(), params, callBack);
        } else {
            // An empty serverIp ends in requestRemoteData reporting "Url is empty".
            requestRemoteData(device.getServerIp(), params, callBack);
        }

    }

    /**
     * Description: 远程请求处理
     */
    public void requestRemoteData(String url, String params, final ResponseCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.onFailed(new Exception("Url is empty"));
            }
        } else {
            HttpRequests.sendRequest(url, params, new HttpCallback() {

                @Override
                public void receiveSuccess(JSONObject responseObject) {
                    if (responseObject == null) {
                        if (callBack != null) {
                            callBack.onFailed(new Exception("response is null"));
                        }
                    } else {
                        int id;
                        try {
                            // A reply counts as success only if it has an integer "wifi_cmd",
                            // which becomes the id passed to onSuccess. A missing or non-integer
                            // field goes to onFailed as a JSONException.
                            id = responseObject.getInt("wifi_cmd");
                            if (callBack != null) {
                                callBack.onSuccess(id, responseObject);
                            }
                        } catch (JSONException e) {
                            if (callBack != null) {
                                callBack.onFailed(e);
                            }
                        }
                    }

                }

                @Override
                public void receiveFailed(String errorMessage) {
                    if (callBack != null) {
                        callBack.onFailed(new Exception(errorMessage));
                    }
                }
            });
        }
    }

    /**
     * Description: 本地请求处理
     */
    public void requestLocalData(String ip, final String params, final ResponseCallBack callBack) {
        // Checked here too because this method is public and can be called without going through
        // requestData.
        if (!isLocalConnected()) {
            if (callBack != null) {
                callBack.onFailed(new Exception("please make sure socket is created"));
            }
            return;
        }
        // Each request sends on its own new thread so the caller is not blocked. Callbacks are
        // invoked from the socket side, not from the calling thread.
        new Thread() {
            @Override
            public void run() {

                socketManager.send(params, new ReceiveCallback() {

                    @Override
                    public void receiveMsg(int id, String reponseString) {
                        if (callBack != null) {
                            try {
                                // The reply text must parse as a JSON object; otherwise the
                                // JSONException goes to onFailed. Here the id comes from the
                                // socket layer, not from the reply body.
                                callBack.onSuccess(id, new JSONObject(reponseString));
                            } catch (JSONException e) {
                                callBack.onFailed(e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (callBack != null) {
                            callBack.onFailed(e);
                        }
                    }

                });
            }
        }.start();
    }

    /**
     * Double-checked lock on a volatile field, so other threads see a fully built instance.
     */
    public static RequestHelper getInstance() {
        if (instance == null) {
            synchronized (RequestHelper.class) {
                if (instance == null) {
                    instance = new RequestHelper();
                }
            }
        }
        return instance;
    }

}
