/*
 * Runs a countdown timer screen that switches between an edit UI (hour, minute and second pickers
 * plus a grid of six preset timers) and a timer UI (progress ring, remaining time, start/pause and
 * restart buttons). The counting itself is done by the TimerService instance: the activity hands
 * it a TimerBean, starts, pauses or stops it, and redraws from code 801 events carrying the
 * remaining milliseconds. The fields mTimerBean and hadShowTimerUi decide whether the start button
 * launches a new timer or toggles the current one. A "timer" intent extra opens straight into the
 * timer UI, and "time_is_up" also stops vibration and ringing.
 */
package com.zy.timetoolsgp.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sheldonchen.itemdecorations.decorations.GridLayoutDivider;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.TimerRvAdapter;
import com.zy.timetoolsgp.beans.TimerBean;
import com.zy.timetoolsgp.dialogs.ChoiceRingDialog;
import com.zy.timetoolsgp.services.TimerService;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;
import com.zy.timetoolsgp.views.HourPicker;
import com.zy.timetoolsgp.views.MinutePicker;
import com.zy.timetoolsgp.views.RoundProgressView;
import com.zy.timetoolsgp.views.SecondPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 计时器
 */
public class TimerActivity extends BaseActivity {
    private CustomBarViewHolder mCustomBarViewHolder;

    private LinearLayout editLl;
    /**
     * Latest picker selections, written only by the picker listeners in initEditLl and read only
     * when start is pressed with no bean; restartBtnAction does not reset them.
     */
    private int hour = 0;
    private int min = 0;
    private int sec = 0;

    private RecyclerView mRecyclerView;
    private HourPicker mHourPicker;
    private MinutePicker mMinutePicker;
    private SecondPicker mSecondPicker;

    private RelativeLayout timerRl;
    private RoundProgressView mProgressView;
    private TextView timerTv;
    private TextView timeTv;

    private ImageView startIv;
    private ImageView restartIv;
    private Space spaceView;

    private TimerService mTimerService;
    /**
     * Set by a preset click, by the start button from the pickers, or by the intent extra, and
     * nulled by restart; showTimerUi is only reached with it non-null, and refreshTimerTv divides
     * by its time.
     */
    private TimerBean mTimerBean;
    private boolean hadShowTimerUi = false;   //是否已经显示计时器ui，用于区分 从编辑ui到倒计时ui时走的是else还是if

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        int code = messageEvent.getCode();
        // Code 801 carries the remaining milliseconds under the "time" key. Only the timer UI shows
        // them: the edit UI has no bean of its own while the service counts another timer.
        if (code == 801) {
            // A null data map is ignored, so such an event changes nothing on screen.
            Map<String, Long> countMap = (Map<String, Long>) messageEvent.getData();
            if (countMap != null && hadShowTimerUi) {
                Long time = countMap.get("time");
                refreshTimerTv(time);
            }

        }
    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_timer);
        setStatusViewColorId(R.color.white);

        AppUtils.checkAlertWindow(mActivity);
    }

    @Override
    public void doSomethingOnCreate() {
        View titleBarLayout = rootView.findViewById(R.id.title_bar_layout);
        mCustomBarViewHolder = new CustomBarViewHolder(titleBarLayout);
        mCustomBarViewHolder.leftIv.setVisibility(View.VISIBLE);
        mCustomBarViewHolder.leftIv.setOnClickListener(view -> onBackPressed());

        mCustomBarViewHolder.rightIv.setVisibility(View.VISIBLE);
        mCustomBarViewHolder.rightIv.setImageResource(R.mipmap.djs_warn_icon);
        mCustomBarViewHolder.rightIv.setOnClickListener(view -> new ChoiceRingDialog().show(getSupportFragmentManager()));

        editLl = rootView.findViewById(R.id.edit_ll);
        initEditLl();

        timerRl = rootView.findViewById(R.id.timer_rl);
        initTimerRl();

        startIv = rootView.findViewById(R.id.start);
        restartIv = rootView.findViewById(R.id.restart);
        spaceView = rootView.findViewById(R.id.space_view);
        startIv.setOnClickListener(view -> {
            // With no bean yet, one is built from the pickers under the generic timer name; an
            // all-zero selection shows a toast and returns without touching the service.
            if (mTimerBean == null) {
                if (hour == 0 && min == 0 && sec == 0) {
                    ToastUtils.showToast(mContext.getString(R.string.toast_set_time_first));
                    return;
                }

                long msec = TimeUtils.getMillisecondFromTime(hour, min, sec);
                mTimerBean = new TimerBean(mContext.getString(R.string.timer), msec);
            }

            startBtnAction();
        });
        restartIv.setOnClickListener(view -> restartBtnAction());

        // A "timer" extra shows the timer UI; a timer the service already holds is reopened
        // without restarting it.
        mTimerBean = (TimerBean) getIntent().getSerializableExtra("timer");
        boolean timeUP = getIntent().getBooleanExtra("time_is_up", false);
        mTimerService = TimerService.getInstance();
        if (mTimerBean == null) showEditUi();
        else {
            // A timer the service does not hold yet (EditTimerActivity's presets) is handed to it,
            // ready to start.
            if (!mTimerService.isRun()) mTimerService.setTimerBean(mTimerBean);
            showTimerUi();
            // A running timer only gets the pause icon and waits for the next 801 event to fill in
            // the text; otherwise the service's stored time is drawn once so a paused or unstarted
            // timer shows its value at once.
            if (mTimerService.isStarted()) {
                startIv.setImageResource(R.mipmap.icon_pause);
            } else {
                refreshTimerTv(mTimerService.getTime());
            }

            // Opened from the time-up path, so the alarm's vibration and ring are silenced as the
            // screen appears.
            if (timeUP) {
                SystemUtils.stopVibrate();
                SystemUtils.stopRing();
            }
        }
    }

    private void showEditUi() {
        // Cleared here so the next start press hands a fresh bean to the service instead of
        // toggling the old one.
        hadShowTimerUi = false;

        editLl.setVisibility(View.VISIBLE);
        timerRl.setVisibility(View.GONE);
        startIv.setVisibility(View.VISIBLE);
        restartIv.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);

        startIv.setImageResource(R.mipmap.icon_play);
        mCustomBarViewHolder.titleTv.setText(mContext.getString(R.string.timer));
    }

    /**
     * 显示计时器ui
     */
    private void showTimerUi() {
        hadShowTimerUi = true;

        editLl.setVisibility(View.GONE);
        timerRl.setVisibility(View.VISIBLE);
        startIv.setVisibility(View.VISIBLE);
        restartIv.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        mCustomBarViewHolder.titleTv.setText(mTimerBean.getName());
    }


    private void initEditLl() {
        mRecyclerView = rootView.findViewById(R.id.timer_rv);
        // Three columns with 10dp white dividers, so the six presets fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        new GridLayoutDivider.Builder().drawBottomEdgeDivider(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.white))
                .setDividerThickness(DpiUtils.dipTopx(10)).setSideDividerThickness(DpiUtils.dipTopx(10))
                .apply(mRecyclerView);
        //预设倒计时
        List<TimerBean> timerBeanList = new ArrayList<>();
        // Durations are in milliseconds, e.g. 15 * 60 * 1000L = 900000 for fifteen minutes.
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_mm), 15 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_pj), 20 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_ws), 30 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_zjd), 10 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_pm), 3 * 60 * 1000L));
        timerBeanList.add(new TimerBean(mContext.getString(R.string.timer_sy), 3 * 60 * 1000L));
        TimerRvAdapter timerRvAdapter = new TimerRvAdapter(mContext, timerBeanList);
        // The edit UI is showing, so hadShowTimerUi is false and startBtnAction gives this bean to
        // the service and starts it at once; the position tags the event, e.g.
        // "click_default_jsq_2" for the third preset.
        timerRvAdapter.setOnItemClickListener((view, position, data) -> {
            mTimerBean = data;
            startBtnAction();
            FirebaseEventUtils.sendEvent("click_default_jsq_" + position);
        });

        mRecyclerView.setAdapter(timerRvAdapter);

        mHourPicker = rootView.findViewById(R.id.hour_pk);
        mHourPicker.setVibrate(true);
        // The picker listeners only store the value; nothing is validated or sent until start is
        // pressed.
        mHourPicker.setOnHourSelectedListener(hour -> {
            this.hour = hour;
        });

        mMinutePicker = rootView.findViewById(R.id.minute_pk);
        mMinutePicker.setVibrate(true);
        mMinutePicker.setOnMinuteSelectedListener(min -> {
            this.min = min;
        });

        mSecondPicker = rootView.findViewById(R.id.second_pk);
        mSecondPicker.setVibrate(true);
        mSecondPicker.setOnSecondSelectedListener(sec -> {
            this.sec = sec;
        });
    }


    private void initTimerRl() {
        mProgressView = rootView.findViewById(R.id.round_pv);
        timerTv = rootView.findViewById(R.id.timer_name_tv);
        timeTv = rootView.findViewById(R.id.time_tv);
    }


    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    private void restartBtnAction() {
        // showEditUi runs before the bean is nulled, so hadShowTimerUi is already false and a late
        // 801 event can no longer reach refreshTimerTv with a null bean.
        showEditUi();
        mTimerBean = null;
        mTimerService.stop();
        NotificationUtil.hideFloatView();
    }

    private void startBtnAction() {
        // In the timer UI the button toggles the service's current timer, and the icon shows what
        // the next tap will do; from the edit UI it hands over mTimerBean, starts it and switches
        // screens.
        if (hadShowTimerUi) {
            if (mTimerService.isStarted()) {
                startIv.setImageResource(R.mipmap.icon_play);
                mTimerService.pause();
            } else {
                startIv.setImageResource(R.mipmap.icon_pause);
                mTimerService.start();
            }
        } else {
            mTimerService.setTimerBean(mTimerBean);
            mTimerService.start();
            showTimerUi();
            startIv.setImageResource(R.mipmap.icon_pause);
        }
    }

    private void refreshTimerTv(long time) {
        // Zero means the countdown finished: the ring empties and the start button and spacer are
        // hidden, leaving only restart.
        if (time == 0) {
            timerTv.setText(R.string.times_up);
            mProgressView.setCurrentPro(0);
            startIv.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        } else {
            timerTv.setText(TimeUtils.getTimerString(time));
            // Multiplying by 1f forces float division, since long by long would give 0 until the
            // end; e.g. 450000 left of 900000 gives 0.5.
            float per = time * 1f / mTimerBean.getTime();
            mProgressView.setCurrentPro(per);
        }
    }
}
