/*
 * Widget provider for the 4x1 size. It sends add_widget_dsr_4x1 and calls AppUtils.startService
 * when the first instance appears. Every other callback only writes a log line, and onUpdate draws
 * nothing.
 */
package com.zy.timetoolsgp.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;

public class DsrWidget4x1 extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        LogUtil.d("DsrWidget4x1--->>> onEnabled");
        // Sent only from onEnabled, which Android calls for the first widget of this provider, not
        // for each copy.
        FirebaseEventUtils.sendEvent("add_widget_dsr_4x1");
        AppUtils.startService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches to onEnabled, onUpdate and onDisabled, so it must stay
        // for those to be invoked.
        super.onReceive(context, intent);
        LogUtil.d("DsrWidget4x1--->>> onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d("DsrWidget4x1--->>> onUpdate");
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("DsrWidget4x1--->>> onDisabled");
    }
}
