/*
 * Binds each TimerBean into an item_default_timer row showing its name and its time. The time in
 * milliseconds is split by TimeUtils into three numbers, which are shown as colon-separated
 * fields, each zero-padded to two digits.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TimerBean;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.List;

public class TimerRvAdapter extends EasyRVAdapter<TimerBean> {

    public TimerRvAdapter(Context context, List<TimerBean> list) {
        super(context, list, R.layout.item_default_timer);
    }

    @Override
    protected void onBindData(EasyRVHolder easyRVHolder, int position, TimerBean timerBean) {
        easyRVHolder.setText(R.id.timer_name, timerBean.getName());
        int[] ints = TimeUtils.getTimerFromMillisecond(timerBean.getTime());
        String time = "";
        // Values below 10 get a leading zero, so {1, 5, 30} becomes "01:05:30"; values of 100 or
        // more print all their digits.
        time += (ints[0] < 10 ? "0" + ints[0] : String.valueOf(ints[0])) + ":";
        time += (ints[1] < 10 ? "0" + ints[1] : String.valueOf(ints[1])) + ":";
        time += ints[2] < 10 ? "0" + ints[2] : String.valueOf(ints[2]);
        easyRVHolder.setText(R.id.timer_time, time);
    }
}
