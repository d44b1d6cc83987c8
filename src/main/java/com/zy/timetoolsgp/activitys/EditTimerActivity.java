/*
 * Lets the user choose a countdown length, either by tapping one of six preset tiles or by setting
 * hour, minute and second wheels, and starts TimerActivity with a TimerBean under the extra key
 * "timer". The wheel listeners copy each selection into the hour, min and sec fields, and the
 * start button reads those fields. Both ways of starting finish this activity right after
 * launching the timer, so going Back from the timer screen skips this one.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sheldonchen.itemdecorations.decorations.GridLayoutDivider;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.TimerRvAdapter;
import com.zy.timetoolsgp.beans.TimerBean;
import com.zy.timetoolsgp.dialogs.ChoiceRingDialog;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;
import com.zy.timetoolsgp.views.HourPicker;
import com.zy.timetoolsgp.views.MinutePicker;
import com.zy.timetoolsgp.views.SecondPicker;

import java.util.ArrayList;
import java.util.List;

/**********************************************
 ** 注释 : 设置计时器时长
 **********************************************/
public class EditTimerActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private HourPicker mHourPicker;
    private MinutePicker mMinutePicker;
    private SecondPicker mSecondPicker;
    /**
     * Last values the three wheel listeners reported, all starting at 0. A wheel the user never
     * touches is counted as zero by the start button.
     */
    private int hour = 0,min = 0,sec = 0;

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_timer);
        setStatusViewColorId(R.color.white);
    }

    @Override
    public void doSomethingOnCreate() {
        View titleView = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder titleHolder = new CustomBarViewHolder(titleView);
        titleHolder.titleTv.setText("计时器");
        titleHolder.leftIv.setVisibility(View.VISIBLE);
        titleHolder.leftIv.setOnClickListener(v -> onBackPressed());
        titleHolder.rightIv.setVisibility(View.VISIBLE);
        titleHolder.rightIv.setImageResource(R.mipmap.djs_warn_icon);
        // The right-hand icon opens the ring choice dialog. Nothing from it is read back here.
        titleHolder.rightIv.setOnClickListener(v -> {
            ChoiceRingDialog ringDialog = new ChoiceRingDialog();
            ringDialog.show(getSupportFragmentManager());
        });

        mRecyclerView = rootView.findViewById(R.id.timer_rv);
        // Three columns, so the six presets below fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        new GridLayoutDivider.Builder()
                .drawBottomEdgeDivider(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.white))
                .setDividerThickness(DpiUtils.dipTopx(10))
                .setSideDividerThickness(DpiUtils.dipTopx(10))
                .apply(mRecyclerView);
        // Durations are in milliseconds, e.g. 15*60*1000 = 900000 for the 15 minute preset. These
        // int products stay far below the int limit.
        List<TimerBean> beans = new ArrayList<>();
        beans.add(new TimerBean("面膜", 15*60*1000));
        beans.add(new TimerBean("泡脚", 20*60*1000));
        beans.add(new TimerBean("午睡", 30*60*1000));
        beans.add(new TimerBean("煮鸡蛋", 10*60*1000));
        beans.add(new TimerBean("泡面", 3*60*1000));
        beans.add(new TimerBean("刷牙", 3*60*1000));
        TimerRvAdapter adapter = new TimerRvAdapter(mContext, beans);
        // The tapped preset's own bean is sent unchanged, with its label and duration. Finishing
        // keeps this picker off the back stack.
        adapter.setOnItemClickListener((v, position, bean) -> {
            Intent intent = new Intent(mActivity, TimerActivity.class);
            intent.putExtra("timer", bean);
            startActivity(intent);
            mActivity.finish();
        });
        mRecyclerView.setAdapter(adapter);

        mHourPicker = rootView.findViewById(R.id.hour_pk);
        mHourPicker.setVibrate(true);
        mHourPicker.setOnHourSelectedListener(hour -> this.hour = hour);
        mMinutePicker = rootView.findViewById(R.id.minute_pk);
        mMinutePicker.setVibrate(true);
        mMinutePicker.setOnMinuteSelectedListener(min -> this.min = min);
        mSecondPicker = rootView.findViewById(R.id.second_pk);
        mSecondPicker.setVibrate(true);
        mSecondPicker.setOnSecondSelectedListener(sec -> this.sec = sec);
        rootView.findViewById(R.id.start).setOnClickListener(v -> {
            // A total of zero is refused with a toast, so the custom path never starts a timer
            // with no time set. Any single non-zero wheel is enough to pass.
            if (hour == 0 && min == 0 &&sec == 0) {
                ToastUtils.showToast("请先设置时间");
            } else {
                // The combined duration is labelled 计时器 and handed to TimerActivity in the same
                // way as a preset.
                long time = TimeUtils.getMillisecondFromTime(hour, min, sec);
                TimerBean timerBean = new TimerBean("计时器", time);
                Intent intent = new Intent(mActivity, TimerActivity.class);
                intent.putExtra("timer", timerBean);
                startActivity(intent);
                mActivity.finish();
            }
        });
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
