/*
 * Receives screen-off, unlock, screen-on, shutdown and boot broadcasts, starts the app service on
 * every one of them, and logs which event arrived; screen-on starts the service a second time.
 */
package com.zy.timetoolsgp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.LogUtil;

public class MyWidgetReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.startService(context);
        LogUtil.d("保活： onReceive  :" + intent.getAction());
        // Only the five listed actions are logged; any other action falls to default and does
        // nothing beyond the service start above.
        switch (intent.getAction()){
            case Intent.ACTION_SCREEN_OFF:
                // 手机锁屏
                Log.d("保活","息屏");
                break;
            case Intent.ACTION_USER_PRESENT:
                // 手机解锁
                Log.d("保活","手机解锁");
                break;
            case Intent.ACTION_SCREEN_ON:
                // 手机变亮，一般是开机后解锁前的状态
                Log.d("保活","亮屏");
                // Repeats the start already made at the top of onReceive, for the screen-on case
                // only.
                AppUtils.startService(context);
                // 启动服务
                break;
            case Intent.ACTION_SHUTDOWN:
                // 手机关机了
                Log.d("保活","手机关机了");
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                Log.d("保活","手机开机了");
                // 手机开机了
                break;
            default:
                break;
        }
    }
}
