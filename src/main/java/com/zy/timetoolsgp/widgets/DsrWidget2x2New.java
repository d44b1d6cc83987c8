/*
 * Widget provider that records every widget id it is asked to update with WidgetMgr, each wrapped
 * in a new WidgetModelBean. onEnabled sends add_widget_dsr_2x2_new and calls AppUtils.startService
 * once, for the first instance. onReceive and onDisabled only log.
 */
package com.zy.timetoolsgp.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;

public class DsrWidget2x2New extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        LogUtil.d("DsrWidget2x2New--->>> onEnabled");
        FirebaseEventUtils.sendEvent("add_widget_dsr_2x2_new");
        AppUtils.startService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns this broadcast into the onUpdate call below; removing
        // super.onReceive would stop the id registration.
        super.onReceive(context, intent);
        LogUtil.d("DsrWidget2x2New--->>> onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d("DsrWidget2x2New--->>> onUpdate");
        // Each id gets its own bean holding only that id. onUpdate can run again for the same
        // widget, so an id may reach addWidget2x2Id more than once, and WidgetMgr alone decides
        // how repeats are kept.
        for (int id : appWidgetIds) {
            LogUtil.d("DsrWidget2x2New--->>> id:" + id);
            WidgetModelBean bean = new WidgetModelBean();
            bean.setWidget_id(id);
            WidgetMgr.getInstance().addWidget2x2Id(bean);
        }
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("DsrWidget2x2New--->>> onDisabled");
    }
}
