/*
 * Keeps the app's service started on every broadcast it receives and, when the system locale
 * changes, refreshes the language held in LocalDataMgr from the current system setting.
 */
package com.zy.timetoolsgp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.LanguageUtils;
import com.zy.timetoolsgp.util.LogUtil;

import java.util.Objects;

public class LanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started before the action check, so this runs for every delivered action
        // and not only for locale changes.
        AppUtils.startService(context);
        if(Objects.equals(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)){
            LocalDataMgr.getInstance().LANGUAGE= LanguageUtils.getSystemLanguage(context);
            LogUtil.d("系统语言："+LocalDataMgr.getInstance().LANGUAGE);
        }
    }
}
