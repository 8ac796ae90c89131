/*
 * Single-instance enum that runs a local device search on the shared DeviceProbeManager. It passes
 * each reply or failure straight to the caller's ISearchCallBack. Unlike DeviceProbeHelper, it
 * keeps no device list and forwards every reply unfiltered.
 */
package com.telbevan.telbevan.helper;

import android.content.Context;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.probe.DeviceProbeManager;
import com.telbevan.telbevan.probe.ProbeCallback;
import com.telbevan.telbevan.listener.ISearchCallBack;

public enum SearchLocalDevice {
        mInstance;
        public final void startSearch(Context context,final ISearchCallBack callBack) {
                // Stops any probe already running on the shared manager, including one started by
                // DeviceProbeHelper, before starting with this callback.
                DeviceProbeManager.mInstance.stop();
                DeviceProbeManager.mInstance.start(context,new ProbeCallback() {

                        @Override
                        public void onFailed(Exception e) {
                                if(callBack != null){
                                        callBack.onFailed(e);
                                }

                        }

                        @Override
                        public void onSuccess(DeviceItemBean bean) {
                                // With a null callback, results and failures are silently dropped.
                                if(callBack != null){
                                        callBack.onSuccess(bean);
                                }

                        }
                });
        }

        public final void stopSearch(){
                DeviceProbeManager.mInstance.stop();
        }
}
