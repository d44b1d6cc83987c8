/*
 * Turns connectivity-change broadcasts into calls on one optional NetChangeListener. After each
 * CONNECTIVITY_ACTION it queries the current connection state through NetWorkUtils, then calls
 * onConnect or onDisConnect. The listener is set from outside with setListener and may be null, in
 * which case only logging happens.
 */
package com.zy.timetoolsgp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.interfaces.NetChangeListener;
import com.zy.timetoolsgp.util.NetWorkUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /**
     * Only one listener is held; a later setListener call replaces the earlier one.
     */
    private NetChangeListener listener;

    public void setListener(NetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is logged and ignored, which also keeps the equals call below
        // from running on null.
        if (intent == null || intent.getAction() == null){
            Log.e(TAG, "onReceive: 异常");
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            Log.d(TAG, "onReceive: 网络发生变化");
            //网络状态发生变化
            if (NetWorkUtils.isConnected(MainApplication.getContext())){
                Log.d(TAG, "onReceive: 网络连接成功");
                //网络连接成功
                if (listener != null){
                    listener.onConnect();
                }
            }else {
                Log.e(TAG, "onReceive: 网络连接失败");
                //网络连接失败
                if (listener != null){
                    listener.onDisConnect();
                }
            }
        }
    }
}
