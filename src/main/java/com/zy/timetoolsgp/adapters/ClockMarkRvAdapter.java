/*
 * Binds a list of cumulative stopwatch lap times in milliseconds to rows, newest first. Each row
 * shows a two-digit lap number counting down from the list size, the cumulative time, and the
 * split since the previous lap. getTimeText formats each time from the fields that
 * TimeUtils.getTimesFromMillisecond returns.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.widget.TextView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.List;

public class ClockMarkRvAdapter extends EasyRVAdapter<Long> {
    public ClockMarkRvAdapter(Context context, List<Long> data) {
        super(context, data, R.layout.item_clock_mark);
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, Long bean) {
        // Position 0 gets the highest number, so with 3 items the rows read 03, 02, 01. Numbers of
        // 10 and above are shown without padding.
        int number = getItemCount() - position;
        holder.setText(R.id.mark_number_tv, number < 10 ? ("0" + number) : String.valueOf(number));
        ((TextView) holder.getView(R.id.mark_total_time)).setText(getTimeText(bean));
        //当前计次时间 = 总计次时间
        long markLeftTime = bean;
        // The lap before this one is at position + 1; before the first lap the time was 0.
        long nextMark = position + 1 < getItemCount() ? getData(position + 1) : 0;
        //单项耗时 = 当前总计次时间 - 上一次总计次时间
        long cost = markLeftTime - nextMark;

        ((TextView) holder.getView(R.id.mark_last_time)).setText("+" + getTimeText(cost));
    }

    private String getTimeText(Long times) {
        int[] time = TimeUtils.getTimesFromMillisecond(times);
        //小时=小时+天数*24
        int hour = time[0] * 24 + time[1];
        StringBuilder sb = new StringBuilder();
        // Hours are left out when zero, giving a minutes:seconds.fraction form. For example,
        // fields {0,0,5,7,340} give "05:07.34", while 25 total hours would start with "25:".
        if (hour != 0) {
            sb.append(hour < 10 ? "0" + hour : String.valueOf(hour));
            sb.append(":");
        }
        sb.append(time[2] < 10 ? "0" + time[2] : String.valueOf(time[2]));
        sb.append(":");
        sb.append(time[3] < 10 ? "0" + time[3] : String.valueOf(time[3]));
        sb.append(".");
        // The last field is divided by 10 and padded to two digits, so a value of 50 gives "05".
        sb.append(time[4] / 10 < 10 ? "0" + time[4] / 10 : String.valueOf(time[4] / 10));

        return sb.toString();
    }

}
