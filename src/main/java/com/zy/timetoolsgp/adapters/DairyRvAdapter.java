/*
 * Binds diary entries to rows, showing the formatted date, optional content and a target marker,
 * then styles the title by where the date falls against today. TimeUtils.checkDaysToToday drives
 * that choice: past entries get a grey title, and today's entry gets a selected circle and the
 * jlyx view shown. Other entries get a black title.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.List;

public class DairyRvAdapter extends EasyRVAdapter<DairyBean> {
    public DairyRvAdapter(Context context, List<DairyBean> data, int... layoutId) {
        super(context, data, layoutId);
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, DairyBean bean) {
        LogUtil.i("日记信息：" + bean.toString());
        TextView tv = holder.getView(R.id.tittle_tv);
        TextView dateTv = holder.getView(R.id.time_tv);
        TextView contentTv = holder.getView(R.id.content_tv);
        ImageView selIv = holder.getView(R.id.sel_iv);
        dateTv.setText(TimeUtils.getDairyDateString(mContext, bean.getDairyDates()[0], bean.getDairyDates()[1], bean.getDairyDates()[2]));
        // The unselected circle is set on every bind so that a recycled row is reset; only case 0
        // switches it to the selected image.
        selIv.setImageResource(R.mipmap.dairy_cricle);
        holder.setText(R.id.content_tv, bean.getContent());
        // Null or empty content hides the content view instead of leaving a blank line.
        holder.setVisible(R.id.content_tv, !TextUtils.isEmpty(bean.getContent()));
        holder.setVisible(R.id.target_iv, bean.isShowTarget());
        //比较日记日期与今天：-1 早于今天，0 是今天，其他为晚于今天
        boolean isToday;
        int before = TimeUtils.checkDaysToToday(bean.getDairyDates());
        switch (before) {
            case -1:
                isToday = false;
                LogUtil.i("日记信息：<今天");
                tv.setText(bean.getTittle());
                tv.setTextColor(Color.parseColor("#999999"));

                break;
            case 0:
                isToday = true;
                LogUtil.i("日记信息：是今天");

                // When the date number equals the target date number, the title gets the today
                // suffix. Otherwise it is replaced by the plain today string.
                if (bean.getDairyDateNumber() == bean.getTargetDateNumber()) {
                    tv.setText(bean.getTittle() + " " + mContext.getString(R.string.is_today));
                } else {
                    tv.setText(mContext.getString(R.string.today));
                }
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                selIv.setImageResource(R.mipmap.dairy_cricle_sel);
                break;
            case 1:
            // Any result other than -1 or 0 is treated as a future date.
            default:
                isToday = false;
                LogUtil.i("日记信息：>今天");

                tv.setText(bean.getTittle());
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                break;
        }

        // isToday is assigned in every branch, so recycled rows not for today hide jlyx again.
        holder.setVisible(R.id.jlyx, isToday);
    }
}
