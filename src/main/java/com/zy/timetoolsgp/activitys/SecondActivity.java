/*
 * Runs a stopwatch screen that mirrors the state held by the SecondTimerMgr singleton rather than
 * timing anything itself. The start button toggles between start and pause. The mark button
 * records a lap while the timer is running and resets everything while it is paused. EventBus code
 * 802 delivers the elapsed time to display, and code 803 delivers a lap time, which is prepended
 * to mTimeList. On create, an existing run is restored from the manager, so leaving and reopening
 * the screen keeps the timer.
 */
package com.zy.timetoolsgp.activitys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.ClockMarkRvAdapter;
import com.zy.timetoolsgp.manager.SecondTimerMgr;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends BaseActivity {


    private RecyclerView mMarkRv;
    private TextView secondTv;
    private ImageButton startBtn, markBtn;
    private LinearLayout timeLl;
    private ClockMarkRvAdapter mAdapter;
    /**
     * The same list instance is handed to ClockMarkRvAdapter, so every change here must be
     * followed by notifyDataSetChanged. The newest lap sits at index 0.
     */
    private List<Long> mTimeList = new ArrayList<>();


    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_clock);
        setStatusViewColorId(R.color.white);
    }

    @Override
    public void doSomethingOnCreate() {
        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder customBarViewHolder = new CustomBarViewHolder(titleBar);
        customBarViewHolder.titleTv.setText(getString(R.string.stopwatch));
        customBarViewHolder.leftIv.setVisibility(View.VISIBLE);

        customBarViewHolder.leftIv.setOnClickListener(v -> onBackPressed());
        mMarkRv = rootView.findViewById(R.id.clock_times_rv);
        secondTv = rootView.findViewById(R.id.clock_tv);
        startBtn = rootView.findViewById(R.id.start_btn);
        markBtn = rootView.findViewById(R.id.mark_btn);
        timeLl = rootView.findViewById(R.id.time_ll);
        startBtn.setImageResource(R.mipmap.icon_play);
        markBtn.setImageResource(R.mipmap.refresh);
        // The time row and mark button stay hidden until the first start.
        timeLl.setVisibility(View.INVISIBLE);
        markBtn.setVisibility(View.GONE);

        startBtn.setOnClickListener(v -> {
            if (SecondTimerMgr.getInstance().isStarted()) {
                pauseSecondTime();
            } else {
                startSecondTime();
            }
        });
        markBtn.setOnClickListener(v -> {
            if (SecondTimerMgr.getInstance().isStarted()) {
                // Only the manager is told to add a lap here. The displayed list grows when the
                // matching 803 event arrives.
                SecondTimerMgr.getInstance().addMark();
            } else {
                // While paused, this button acts as a reset: it clears the manager, the shown
                // laps, the time row and the mark button itself.
                SecondTimerMgr.getInstance().restart();
                mTimeList.clear();
                mAdapter.notifyDataSetChanged();
                timeLl.setVisibility(View.INVISIBLE);
                markBtn.setVisibility(View.GONE);
            }
        });

        // A run that exists (running or paused) is restored: its laps, elapsed time, the time row
        // and the mark button, with the icons picked by isStarted.
        if (SecondTimerMgr.getInstance().isRun()) {
            mTimeList.clear();
            // Copies the manager's laps in the order getMarkTimes returns them. That order is the
            // one shown until new 803 events prepend more.
            mTimeList.addAll(SecondTimerMgr.getInstance().getMarkTimes());
            refreshUI(SecondTimerMgr.getInstance().getRunTime());
            timeLl.setVisibility(View.VISIBLE);
            markBtn.setVisibility(View.VISIBLE);
            if (SecondTimerMgr.getInstance().isStarted()) {
                startBtn.setImageResource(R.mipmap.icon_pause);
                markBtn.setImageResource(R.mipmap.icon_mark);
            } else {
                startBtn.setImageResource(R.mipmap.icon_play);
                markBtn.setImageResource(R.mipmap.refresh);
            }
        }
        // Runs after the restore so the adapter is created over the already filled list. mAdapter
        // stays null until this call.
        initRv();
    }


    private void pauseSecondTime() {
        SecondTimerMgr.getInstance().pause();
        startBtn.setImageResource(R.mipmap.icon_play);
        markBtn.setImageResource(R.mipmap.refresh);
    }

    private void startSecondTime() {
        SecondTimerMgr.getInstance().start();
        startBtn.setImageResource(R.mipmap.icon_pause);
        markBtn.setImageResource(R.mipmap.icon_mark);
        timeLl.setVisibility(View.VISIBLE);
        markBtn.setVisibility(View.VISIBLE);
    }


    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 802) {
            //计时
            long time = (long) messageEvent.getData();
            refreshUI(time);
        } else if (messageEvent.getCode() == 803) {
            //标记时间
            long time = (long) messageEvent.getData();
            // Inserting at 0 keeps the most recent lap at the top of the list.
            mTimeList.add(0, time);
            mAdapter.notifyDataSetChanged();
        }


    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mMarkRv.setLayoutManager(layoutManager);
        mAdapter = new ClockMarkRvAdapter(this, mTimeList);
        mMarkRv.setAdapter(mAdapter);
    }

    private void refreshUI(long time) {
        // secondTv is null until doSomethingOnCreate looks it up, so a refresh arriving earlier is
        // ignored.
        if (secondTv != null) {
            secondTv.setText(TimeUtils.getSecondTimeString(time));
        }
    }





}
