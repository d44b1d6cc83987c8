/*
 * Keeps every home-screen widget of the app current by re-rendering all of them about once a
 * second while the service lives. onCreate posts one message to mHandler, whose handleMessage
 * calls updateWidget, and updateWidget ends by posting the next message one second later;
 * onDestroy removes pending messages to end the loop. Each tick first compares the tomato and
 * countdown lists with snapshots kept from the previous tick, which sets needRefreshTmtList,
 * needRefreshDsrList and topInfo. Only then does it build a fresh RemoteViews for each placed
 * widget of each provider class. The init methods read that snapshot state, so the two check
 * methods must run before them.
 */
package com.zy.timetoolsgp.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.viewHolder.Widget2x2ViewHolder;
import com.zy.timetoolsgp.views.RoundProgressView;
import com.zy.timetoolsgp.widgets.DsrWidget1x1;
import com.zy.timetoolsgp.widgets.DsrWidget2x2New;
import com.zy.timetoolsgp.widgets.DsrWidget4x1;
import com.zy.timetoolsgp.widgets.DsrWidget4x2;
import com.zy.timetoolsgp.widgets.DsrWidget4x4;
import com.zy.timetoolsgp.widgets.TmtWidget2x2;
import com.zy.timetoolsgp.widgets.TmtWidget4x4;
import com.zy.timetoolsgp.widgets.ToDoWidget4x4;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WidgetRefreshService extends Service {
    private Context mContext;
    /**
     * Any message triggers a full update, whatever its what value. It is created without an
     * explicit Looper, so it posts to the looper of the thread that constructs the service, which
     * for a Service is the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateWidget();
        }
    };

    /**
     * Set from DjsMg.getTopInfo by checkDsrData on every tick; null selects the empty branch of
     * initDsr1x1 and initDsr2x2.
     */
    private DjsInfo topInfo;
    /**
     * Countdown list as of the last checkDsrData call. It is both the baseline for the next
     * comparison and the list that initDsr4x1, initDsr4x2 and initDsr4x4 test for emptiness.
     */
    private List<DjsInfo> mDjsInfoArrayList = new ArrayList<>();
    /**
     * Reused for each provider class in turn; only the value from the latest getAppWidgetIds call
     * is meaningful.
     */
    private int[] widget_ids = null;
    private AppWidgetManager appWidgetManager = null;
    /**
     * Replaced by a new instance for every widget id, so each update starts from the layout's XML
     * defaults rather than from values set on an earlier tick.
     */
    private RemoteViews mRemoteViews = null;
    /**
     * Tells updateWidget whether the countdown list widgets must reload their rows. checkDsrData
     * resets it to false and sets it on any detected change before updateWidget reads it.
     */
    private boolean needRefreshDsrList = true;
    /**
     * A new list on each tick, so the snapshot later stored in mDjsInfoArrayList is a separate
     * list object from the manager's.
     */
    private List<DjsInfo> copyDjsInfoList = null;
    /**
     * Scratch references for the element-wise comparison in checkDsrData; only meaningful inside
     * that loop.
     */
    private DjsInfo oldDjsInfo;
    private DjsInfo newDjsInfo;

    /**
     * Same role as needRefreshDsrList, for the tomato 4x4 list; set by checkTmtData.
     */
    private boolean needRefreshTmtList = true;
    /**
     * Tomato list seen on the previous tick. It starts empty, so the first non-empty list counts
     * as a change.
     */
    private List<TomatoClockBean> oldList = new ArrayList<>();
    private List<TomatoClockBean> newList = new ArrayList<>();
    private TomatoClockBean mNewClockBean;
    private TomatoClockBean mOldClockBean;
    /**
     * Last bitmap rendered from a 2x2 template; each template widget's render callback overwrites
     * it.
     */
    private Bitmap mWidget2X2Bitmap;

    public WidgetRefreshService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; the service works only in its started form.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Application context, used by updateWidget for AppWidgetManager and package lookups.
        // START_STICKY asks the system to recreate the service after killing it, and that runs
        // onCreate again and restarts the loop.
        mContext = MainApplication.getContext();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("启动服务:WidgetDsrService");
        // From Android O the system limits background services, so this one is promoted to the
        // foreground with notification id 999 before the loop starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.startForeground(999, this);
        }
        // Runs the first tick right away; every later tick is scheduled by updateWidget itself.
        mHandler.sendEmptyMessage(0);
    }

    private void updateWidget() {
        // mContext can still be null if the first message runs before onStartCommand. Returning
        // here skips the reschedule at the end, so the loop ends.
        if (mContext == null)
            mContext = MainApplication.getContext();
        if (mContext == null)
            return;
        // Keeps the background-run flag in step with the battery-optimization exemption. When the
        // flag is true it is only ever lowered; when it is false or unset it takes the current
        // check result. Example: flag true with the exemption revoked gives false, and flag false
        // with the exemption granted gives true on the next tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Constants.getCanRunBackground() != null) {
            if (Constants.getCanRunBackground().getValue() != null && Constants.getCanRunBackground().getValue()) {
                boolean ignoringBatteryOptimizations = AppUtils.isIgnoringBatteryOptimizations(this);
                if (!ignoringBatteryOptimizations) {
                    Constants.changeCanRunBackground(false);
                }
            } else {
                boolean ignoringBatteryOptimizations = AppUtils.isIgnoringBatteryOptimizations(this);
                Constants.changeCanRunBackground(ignoringBatteryOptimizations);
            }
        }
        LocalDataMgr.getInstance().checkData();
        // Posted on every tick, so any EventBus subscriber to a MessageEvent with code 9999 gets a
        // signal about once per second while the service runs.
        EventBus.getDefault().post(new MessageEvent(9999));

        // Order matters: both checks update the flags, topInfo and mDjsInfoArrayList that the init
        // methods below read.
        checkTmtData();
        checkDsrData();
        // These three tests only log; each renderer's empty branch handles empty lists.
        if (DjsMg.getAllDjsList().isEmpty()) {
            LogUtil.d("倒数日列表为空");
        }
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            LogUtil.d("番茄钟列表为空");
        }
        if (BacklogMgr.getInstance().getRankBacklogBeans().isEmpty()) {
            LogUtil.d("待办事项列表为空");
        }
        appWidgetManager = AppWidgetManager.getInstance(mContext);
        // A null manager ends the loop the same way a null context does, because the reschedule is
        // never reached.
        if (appWidgetManager==null) return;

        // Each provider class is handled the same way: ask for its placed widget ids, build a
        // fresh RemoteViews from its layout, fill it, and push it with updateAppWidget.
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget1x1.class.getName()));
        if (widget_ids!=null && widget_ids.length>0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_1x1_layout);
                initDsr1x1(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
            }
        }
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget2x2New.class.getName()));
        if (widget_ids.length > 0) {
            // 检查widget是否被删除
            WidgetMgr.getInstance().checkWidgetIsExit(widget_ids);
            for (int id : widget_ids) {
                LogUtil.i("DsrWidget2x2New : 设置布局 id=" + id);
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_2x2_new_layout);
                WidgetModelBean widget2x2InfoById = WidgetMgr.getInstance().getWidget2x2InfoById(id);
                // A stored model with non-null info selects the rendered-template path. A missing
                // model or info shows the empty layout, whose tap carries a choice_2x2_dsr URI.
                if (widget2x2InfoById != null && widget2x2InfoById.getInfo() != null) {
                    LogUtil.i("DsrWidget2x2New : 设置布局 id=" + id + " 模版布局");
                    // No updateAppWidget call here, because initDsr2x2NewView pushes the update
                    // itself once the template bitmap exists.
                    initDsr2x2NewView(this, id, widget2x2InfoById, mRemoteViews);
                } else {
                    LogUtil.i("DsrWidget2x2New : 设置布局 id=" + id + " 空布局");
                    initDsr2x2NewEmpty(this, id, mRemoteViews);
                    appWidgetManager.updateAppWidget(id, mRemoteViews);
                }
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x1.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x1_layout);
                initDsr4x1(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
                // The list adapter is told to reload only when the countdown data changed, so its
                // rows are not refetched every second, while the frame itself is still pushed on
                // each tick.
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.dsr_lv);
                }
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x2.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x2_layout);
                initDsr4x2(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.dsr_lv);
                }
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), DsrWidget4x4.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_dsr_4x4_layout);
                initDsr4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
                if (needRefreshDsrList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.dsr_lv);
                }
            }
        }

        // This layout has no collection view, so there is nothing to notify.
        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), TmtWidget2x2.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_tmt_2x2_layout);
                initTmt2x2(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), TmtWidget4x4.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_tmt_4x4_layout);
                initTmt4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
                // Uses the tomato flag rather than the countdown one, because these rows come from
                // the tomato list.
                if (needRefreshTmtList) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.tomato_lv);
                }
            }
        }

        widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), ToDoWidget4x4.class.getName()));
        if (widget_ids.length > 0) {
            for (int id : widget_ids) {
                mRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_todo_4x4_layout);
                initTodo4x4(this, mRemoteViews);
                appWidgetManager.updateAppWidget(id, mRemoteViews);
                // Notified on every tick without any change test, so the backlog rows reload about
                // once per second.
                appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.backlog_lv);
            }
        }

        // Schedules the next tick. It is posted after all the work, so the real period is one
        // second plus the time this method took.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void checkTmtData() {
        // A null list leaves the flag false and the snapshot unchanged, so the next non-null list
        // is compared against the older snapshot.
        newList = TomatoMgr.getInstance().getTomatoClockBeans();
        needRefreshTmtList = false;
        if (newList != null) {
            // A size difference alone sets the flag; for example, 3 old against 4 new reloads
            // without looking at any element.
            if (oldList.size() != newList.size()) {
                needRefreshTmtList = true;
            } else if (!newList.isEmpty()) {
                // With equal sizes, elements are compared by position on id, name, finish count
                // and remaining value, stopping at the first mismatch. Example: old [id1, id2] and
                // new [id1, id3] differ at index 1, so the list reloads; a pure reorder counts as
                // a change too.
                for (int i = 0; i < newList.size(); i++) {
                    mNewClockBean = newList.get(i);
                    mOldClockBean = oldList.get(i);
                    if (mNewClockBean.getId() != mOldClockBean.getId() ||
                            !mNewClockBean.getName().equals(mOldClockBean.getName()) ||
                            mNewClockBean.getFinish_times() != mOldClockBean.getFinish_times() ||
                            mNewClockBean.getRemaining() != mOldClockBean.getRemaining()
                    ) {
                        needRefreshTmtList = true;
                        break;
                    }
                }
            }
            // A new list holding newList's elements becomes the baseline, so later adds or
            // removals on the manager's list cannot change its size or order.
            oldList = new ArrayList<>();
            oldList.addAll(newList);
        }
    }

    private void checkDsrData() {
        // The manager's list is copied only when it reports entries; otherwise the copy stays
        // empty, which the size test handles like any other list.
        copyDjsInfoList = new ArrayList<>();
        if (DjsMg.getAllCount() > 0) {
            copyDjsInfoList.addAll(DjsMg.getAllDjsList());
        }
        topInfo = DjsMg.getTopInfo();
        needRefreshDsrList = false;

        // A size change alone sets the flag, for example after one entry is removed.
        if (mDjsInfoArrayList.size() != copyDjsInfoList.size()) {
            needRefreshDsrList = true;
        } else if (!mDjsInfoArrayList.isEmpty() && !copyDjsInfoList.isEmpty()) {
            for (int i = 0; i < mDjsInfoArrayList.size(); i++) {
                oldDjsInfo = mDjsInfoArrayList.get(i);
                newDjsInfo = copyDjsInfoList.get(i);
                // A null entry on either side is skipped rather than compared, so that position
                // never sets the flag.
                if (oldDjsInfo == null || newDjsInfo == null)
                    continue;

                // Besides field changes, the old entry's widget_refresh_date is checked against
                // today's date. A stored refresh date that is not today forces a reload, so the
                // rows can reload after the date changes even with no edits.
                int[] todayDate = TimeUtils.getNumberToadyDate();
                if (oldDjsInfo.id != newDjsInfo.id ||
                        !oldDjsInfo.title.equals(newDjsInfo.title) ||
                        !oldDjsInfo.path.equals(newDjsInfo.path) ||
                        oldDjsInfo.target_date[0] != newDjsInfo.target_date[0] ||
                        oldDjsInfo.target_date[1] != newDjsInfo.target_date[1] ||
                        oldDjsInfo.target_date[2] != newDjsInfo.target_date[2] ||
                        oldDjsInfo.widget_refresh_date[0] != todayDate[0] ||
                        oldDjsInfo.widget_refresh_date[1] != todayDate[1] ||
                        oldDjsInfo.widget_refresh_date[2] != todayDate[2] ||
                        oldDjsInfo.mipmap_id != newDjsInfo.mipmap_id) {
                    needRefreshDsrList = true;
                    break;
                }
            }
        }
        // The copy becomes the baseline for the next tick and the list the 4x1, 4x2 and 4x4
        // renderers read on this tick. refreshWidgetTime is called only after the comparison, so
        // the comparison sees each refresh date as it was before this call.
        mDjsInfoArrayList = copyDjsInfoList;
        DjsMg.refreshWidgetTime();
    }

    /**
     * Shows only topInfo: its title and the number of days to its ring date. A tap opens
     * SplashActivity with the show_dsr URI.
     */
    private void initDsr1x1(Context context, RemoteViews remoteViews) {
        if (topInfo != null) {
            remoteViews.setTextViewText(R.id.titleTv, topInfo.title);
            remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.daysTv, View.VISIBLE);
            // 22sp is set here because the "today" branch shrinks the text to 14sp and the
            // RemoteViews is new each tick.
            remoteViews.setTextViewTextSize(R.id.daysTv, TypedValue.COMPLEX_UNIT_SP, 22);
            // The sign of the day count picks the branch, but both non-zero branches show the
            // absolute value with the same label. So 5 days ahead and 5 days ago look alike: -5
            // shows 5. Zero hides dayTv and shows the is_today text instead.
            int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(topInfo.getRingDetailDate());
            remoteViews.setTextViewText(R.id.day_num_tv, String.valueOf(Math.abs(dayNumberToSomeDay)));
            if (dayNumberToSomeDay == 0) {
                remoteViews.setViewVisibility(R.id.dayTv, View.GONE);
                remoteViews.setTextViewTextSize(R.id.daysTv, TypedValue.COMPLEX_UNIT_SP, 14);
                remoteViews.setTextViewText(R.id.daysTv, context.getString(R.string.is_today));
            } else if (dayNumberToSomeDay > 0) {
                remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.daysTv, String.valueOf(dayNumberToSomeDay));
                remoteViews.setTextViewText(R.id.dayTv, context.getString(R.string.date));
            } else {
                remoteViews.setViewVisibility(R.id.dayTv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.daysTv, String.valueOf(Math.abs(dayNumberToSomeDay)));
                remoteViews.setTextViewText(R.id.dayTv, context.getString(R.string.date));
            }

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));

            int requestCode = 0;
            // The data URI is part of a PendingIntent's identity, so intents with different URIs
            // stay distinct even though every request code in this class is 0. FLAG_UPDATE_CURRENT
            // lets identical intents share one PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else { // 没有数据
            // typeTv is hidden only here. The data branch leaves it at its layout default, which
            // holds because the RemoteViews is new on each tick.
            remoteViews.setViewVisibility(R.id.typeTv, View.GONE);
            remoteViews.setViewVisibility(R.id.dayTv, View.GONE);
            remoteViews.setViewVisibility(R.id.daysTv, View.GONE);
            remoteViews.setTextViewText(R.id.titleTv, context.getString(R.string.event_is_empty));
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));
            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Renders topInfo into a 2x2 layout: a 40sp day count, shrunk to 20sp for today or for the
     * empty message, plus a date string and a tap target.
     */
    private void initDsr2x2(Context context, RemoteViews remoteViews) {
        if (topInfo != null) {
            remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 40);
            int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(topInfo.getRingDetailDate());
            String tittle = "";
            String day;
            if (dayNumberToSomeDay == 0) {
                tittle = topInfo.title;
                remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 20);
                day = context.getString(R.string.is_today);
            } else if (dayNumberToSomeDay > 0) {
                tittle = topInfo.title;
                day = String.valueOf(Math.abs(dayNumberToSomeDay));
            } else {
                tittle = topInfo.title;
                day = String.valueOf(Math.abs(dayNumberToSomeDay));
            }
            // The shown date is built from the three parts of target_date, while the day count
            // above comes from getRingDetailDate.
            String date = TimeUtils.getDsrDateString(context, topInfo.target_date[0], topInfo.target_date[1], topInfo.target_date[2]);
            remoteViews.setTextViewText(R.id.widget_tittle_tv, tittle);
            remoteViews.setTextViewText(R.id.widget_days_tv, day);
            remoteViews.setTextViewText(R.id.widget_start_date_tv, date);

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("widget://dsr?action=show_dsr&curr=0"));

            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // The empty case clears the title and date and puts event_is_empty in the day field at
            // 20sp; its tap intent has no data URI.
            String day = context.getString(R.string.event_is_empty);
            remoteViews.setTextViewText(R.id.widget_tittle_tv, "");
            remoteViews.setTextViewTextSize(R.id.widget_days_tv, TypedValue.COMPLEX_UNIT_SP, 20);
            remoteViews.setTextViewText(R.id.widget_days_tv, day);
            remoteViews.setTextViewText(R.id.widget_start_date_tv, "");
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * 空布局
     *
     * @param context
     * @param widgetId
     * @param remoteViews
     */
    private void initDsr2x2NewEmpty(Context context, int widgetId, RemoteViews remoteViews) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The widget id in the URI keeps each widget's PendingIntent distinct despite request code
        // 0, so each empty widget opens SplashActivity with its own id.
        intent.setData(Uri.parse("widget://dsr?action=choice_2x2_dsr&widget_id=" + widgetId));
        int requestCode = 0;
        remoteViews.setOnClickPendingIntent(R.id.empty_ll, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 单独的widget内容
     *
     * @param context
     * @param widgetId
     * @param remoteViews
     */
    private void initDsr2x2NewView(Context context, int widgetId, WidgetModelBean widget2x2InfoById, RemoteViews remoteViews) {
        // Switches from the empty placeholder to the image view that will hold the rendered
        // template.
        remoteViews.setViewVisibility(R.id.empty_ll, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_content_iv, View.VISIBLE);
        // 将模版布局绘制成图片显示
        Widget2x2ViewHolder widget2x2ViewHolder = new Widget2x2ViewHolder();
        // RemoteViews cannot host an arbitrary inflated layout, so the template is drawn into a
        // bitmap. Measuring with UNSPECIFIED lets the layout take its own preferred size, and it
        // must be laid out at 0,0 with that size before drawing. The callback then sets the bitmap
        // and pushes the update for this widget id.
        widget2x2ViewHolder.getWidgetView(mContext, widget2x2InfoById, layout -> {
            int specModeUnspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout.measure(specModeUnspecified, specModeUnspecified);
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            mWidget2X2Bitmap = ViewUtils.getBitmapByView(layout, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            remoteViews.setImageViewBitmap(R.id.widget_content_iv, mWidget2X2Bitmap);
            // Uses the RemoteViews passed in, not the mRemoteViews field, so updateWidget
            // reassigning the field for later ids does not affect this widget.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        });
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap on the rendered template carries set_2x2_dsr with this widget's id.
        intent.setData(Uri.parse("widget://dsr?action=set_2x2_dsr&widget_id=" + widgetId));
        int requestCode = 0;
        remoteViews.setOnClickPendingIntent(R.id.widget_content_iv, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Countdown list widget. An empty mDjsInfoArrayList shows empty_tv and a plain app-launch tap;
     * otherwise the list is bound to WidgetDsrListService, which supplies the rows.
     */
    private void initDsr4x1(Context context, RemoteViews remoteViews) {
        //没有数据的处理
        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 0;
            // On click, the template is combined with each row's fill-in intent. This dataless
            // SplashActivity intent matches the other dataless ones in this class, so they all map
            // to the same PendingIntent.
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent serviceIntent = new Intent(context, WidgetDsrListService.class);
            // The adapter reloads its rows only when updateWidget calls
            // notifyAppWidgetViewDataChanged for dsr_lv.
            remoteViews.setRemoteAdapter(R.id.dsr_lv, serviceIntent);
        }
    }

    /**
     * Same structure as initDsr4x1, applied to the 4x2 layout.
     */
    private void initDsr4x2(Context context, RemoteViews remoteViews) {
        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else { //数据不为空的处理
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, pendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, pendingIntent);
            remoteViews.setRemoteAdapter(R.id.dsr_lv, new Intent(context, WidgetDsrListService.class));
        }
    }

    private void initDsr4x4(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("widget://dsr?action=add_dsr"));
        // Wired before the branch, so the add button opens add_dsr whether or not any entries
        // exist; the rest matches initDsr4x1.
        remoteViews.setOnClickPendingIntent(R.id.add_iv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        //没有数据的处理
        if (mDjsInfoArrayList == null || mDjsInfoArrayList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.GONE);
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, pendingIntent);

        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.dsr_lv, View.VISIBLE);
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.dsr_lv, pendingIntent);
            remoteViews.setRemoteAdapter(R.id.dsr_lv, new Intent(context, WidgetDsrListService.class));
        }
    }

    /**
     * Shows only the first tomato clock: its name, total minutes, finish count, and a ring drawn
     * from its remaining value.
     */
    private void initTmt2x2(Context context, RemoteViews remoteViews) {
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.content_rl, View.GONE);
            int requestCode = 0;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.content_rl, View.VISIBLE);
            TomatoClockBean clockBean = TomatoMgr.getInstance().getTomatoClockBeans().get(0);
            String name = clockBean.getName();
            // getTime() is divided as milliseconds into minutes; for example, 1,500,000 gives 25
            // for R.string.min.
            String totalTime = String.format(context.getString(R.string.min), clockBean.getTime() / 1000 / 60);
            String finish_times = String.format(context.getString(R.string.item_tomato_tips2), clockBean.getFinish_times());
            float remain = clockBean.getRemaining();

            // 自绘进度条
            RoundProgressView roundProgressView = new RoundProgressView(mContext);
            int size = DpiUtils.dipTopx(60);
            roundProgressView.setSize(size, size);
            roundProgressView.setStartColor(ContextCompat.getColor(context, R.color.green));
            roundProgressView.setEndColor(ContextCompat.getColor(context, R.color.green));
            roundProgressView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_eaeaea));
            roundProgressView.setStrokeWidth(2.5f);
            roundProgressView.setClockwise(true);
            roundProgressView.setMaxPro(1.0f);
            // Progress is the used fraction: with a max of 1.0, a remaining value of 0.25 draws
            // 0.75 of the ring.
            roundProgressView.setCurrentPro(1.0f - remain);
            Bitmap viewBmp = ViewUtils.getBitmapByView(roundProgressView, size, size);
            remoteViews.setImageViewBitmap(R.id.round_pro_iv, viewBmp);


            remoteViews.setTextViewText(R.id.tittle_tv, name);
            remoteViews.setTextViewText(R.id.time_tv, totalTime);
            remoteViews.setTextViewText(R.id.times_tv, finish_times);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The tap carries start_tmt, unlike the empty branch, which only launches the app.
            intent.setData(Uri.parse("widget://tmt?action=start_tmt&curr=0"));
            int requestCode = 0;
            remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void initTmt4x4(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("widget://tmt?action=show_tmt"));
        // The root and add button get different data URIs (show_tmt and add_tmt), so they stay
        // separate PendingIntents.
        remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("widget://tmt?action=add_tmt"));
        remoteViews.setOnClickPendingIntent(R.id.add_iv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        //没有数据的处理
        if (TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
            // Even when empty, the root tap keeps the show_tmt intent set above.
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tomato_lv, View.GONE);
        } else { //数据不为空的处理
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.tomato_lv, View.VISIBLE);
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            remoteViews.setPendingIntentTemplate(R.id.tomato_lv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Rows come from WidgetTmtListService and reload only when updateWidget sees
            // needRefreshTmtList.
            remoteViews.setRemoteAdapter(R.id.tomato_lv, new Intent(context, WidgetTmtListService.class));
        }
    }

    private void initTodo4x4(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("widget://todo?action=show_todo"));
        // As in initTmt4x4, the distinct show_todo and add_todo URIs keep the two taps apart.
        remoteViews.setOnClickPendingIntent(R.id.rootFl, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("widget://todo?action=add_todo"));
        remoteViews.setOnClickPendingIntent(R.id.add_iv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        //没有数据的处理
        if (BacklogMgr.getInstance().getRankBacklogBeans().isEmpty()) {
            remoteViews.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.backlog_lv, View.GONE);
        } else { //数据不为空的处理
            remoteViews.setViewVisibility(R.id.empty_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.backlog_lv, View.VISIBLE);
            // 列表项的点击以广播发给ToDoWidget4x4
            Intent intentToBackground = new Intent(mContext, ToDoWidget4x4.class);
            PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0, intentToBackground, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.backlog_lv, pendingIntentTemplate);
            remoteViews.setRemoteAdapter(R.id.backlog_lv, new Intent(context, WidgetTodoListService.class));
        }
    }

    @Override
    public void onDestroy() {
        // The foreground state is dropped here only when the app is not exempt from battery
        // optimizations; an exempt app skips stopForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean ignoringBatteryOptimizations = AppUtils.isIgnoringBatteryOptimizations(this);
            if (!ignoringBatteryOptimizations) {
                stopForeground(true);
            }
        }
        // Removing the pending tick is what stops the loop; without it, the handler would keep
        // calling updateWidget after the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        LogUtil.d("关闭服务:WidgetDsrService");
    }
}
