package com.zy.timetoolsgp.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;

public class ToDoWidget4x4 extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        LogUtil.d("ToDoWidget4x4--->>> onEnabled");
        AppUtils.startService(context);
        FirebaseEventUtils.sendEvent("add_widget_todo_4x4");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base dispatch to the lifecycle callbacks happens first, then this method handles
        // data URIs.
        super.onReceive(context, intent);
        LogUtil.d("ToDoWidget4x4--->>> onReceive");
        Uri uri = intent.getData();
        // Broadcasts that carry no data URI end here.
        if(uri != null){
            LogUtil.d("uri:" + uri.toString());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if("widget".equals(scheme) && "todo".equals(host)){
                String action = uri.getQueryParameter("action");
                if("do_finish".equals(action)){
                    // curr indexes BacklogMgr's ranked list. With three entries, curr 2 toggles
                    // the last one, while curr 3 or -1 fails the bounds check and changes nothing.
                    int curr = Integer.parseInt(uri.getQueryParameter("curr"));
                    if(curr >= 0 && curr < BacklogMgr.getInstance().getRankBacklogBeans().size()){
                        BacklogBean bean = BacklogMgr.getInstance().getRankBacklogBeans().get(curr);
                        if(bean != null){
                            // The flag is flipped rather than set, so a second tap with the same
                            // curr restores it; refreshBean then receives the changed bean.
                            bean.setFinish(!bean.isFinish());
                            BacklogMgr.getInstance().refreshBean(bean);
                        }
                    }
                }else if("show_todo".equals(action)){

                    Intent splashIntent = new Intent(context, SplashActivity.class);
                    // An activity started from a receiver context, which is not an activity, needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The incoming URI is attached unchanged, so SplashActivity gets the same
                    // action and parameters.
                    splashIntent.setData(uri);
                    startContextActivity(context, splashIntent);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d("ToDoWidget4x4--->>> onUpdate");
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d("ToDoWidget4x4--->>> onDisabled");
    }

    // Logs the call through SafeDK, then starts the activity unless the intent is null
    public static void startContextActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
