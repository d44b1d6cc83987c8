/*
 * Binds one countdown entry (DjsInfo) per RecyclerView row. For each row it works out the signed
 * day count to the entry's date and picks a title suffix and date label for "today", "still to
 * come" or "already past". It then shrinks the title until it fits on one line and shows a loaded
 * picture, a bundled avatar or a coloured initial. Localized strings are loaded once in the
 * constructor and reused for every row.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.List;

public class DsrRvAdapter extends EasyRVAdapter<DjsInfo> {

    String   the_target_date = "";//距离目标日期
    String   the_starting_date = "";//起始日期
    String   isToday = "";
    String   isStill = "";
    String   hadPass = "";
    String   day = "";//天
    String   hour = "";//时
    String   min = "";//分
    String   sec = "";//秒

    public DsrRvAdapter(Context context, List<DjsInfo> list, int... layoutId) {
        super(context, list, layoutId);
        // The leading space separates each suffix from the title, and the trailing space on the
        // two labels separates them from the date.
        isToday = " " + context.getString(R.string.is_today);
        isStill = " " + context.getString(R.string.is_still);
        hadPass = " " + context.getString(R.string.had_past);
        day = context.getString(R.string.day);
        hour = context.getString(R.string.hour);
        min = context.getString(R.string.minute);
        sec = context.getString(R.string.second);
        the_target_date = context.getString(R.string.the_target_date) + " ";
        the_starting_date = context.getString(R.string.the_starting_date) + " ";

    }

    /**
     * 自定义绑定方法
     *
     * @param holder   Item的Holder
     * @param position 位置
     * @param data     每项的数据
     */
    @Override
    protected void onBindData(EasyRVHolder holder, final int position, final DjsInfo data) {
        final TextView  title_tv = holder.getView(R.id.title_tv);
        final TextView date_tv = holder.getView(R.id.date_tv);
        final TextView dayNumTv = holder.getView(R.id.day_num_tv);
        TextView dayTv = holder.getView(R.id.day);
        // Rows are recycled, so the visibility hidden by a "today" row must be reset for the next
        // entry bound to that holder.
        dayNumTv.setVisibility(View.VISIBLE);//默认不隐藏
        dayTv.setVisibility(View.VISIBLE);//默认不隐藏

        // By the branches below, 0 means today, a positive value means the date is ahead and a
        // negative one means it has passed. Only the magnitude is shown, so -5 displays "5".
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(data.getRingDetailDate());
        dayNumTv.setText(String.valueOf(Math.abs(dayNumberToSomeDay)));

        String dateStr;

        final String titleStr;

        // INVISIBLE rather than GONE keeps the row layout unchanged while hiding the count.
        if (dayNumberToSomeDay == 0) {
            titleStr = data.title + isToday;
            dateStr = the_target_date + TimeUtils.getDsrDateString(mContext, data.target_date[0], data.target_date[1], data.target_date[2]);
            dayNumTv.setVisibility(View.INVISIBLE);
            dayTv.setVisibility(View.INVISIBLE);
        } else if (dayNumberToSomeDay > 0) {
            titleStr = data.title + isStill;
            dateStr = the_target_date + TimeUtils.getDsrDateString(mContext, data.target_date[0], data.target_date[1], data.target_date[2]);
        } else {
            titleStr = data.title + hadPass;
            dateStr = the_starting_date + TimeUtils.getDsrDateString(mContext, data.target_date[0], data.target_date[1], data.target_date[2]);
        }

        // Runs after layout, when getWidth is known, and after the text set below. Starting at
        // 17sp, it drops 1sp per pass until the measured title fits the width on a single line.
        title_tv.post(() -> {
                    float textSize = 17f;
                    title_tv.setTextSize(textSize);//适配不同字号
                    // 缩小字号直到标题能单行显示
                    while ((title_tv.getPaint().measureText(titleStr) > title_tv.getWidth()) || (title_tv.getLineCount() > 1)) {
                        title_tv.setTextSize(--textSize);
                    }
                });
        title_tv.setText(titleStr);
        date_tv.setText(dateStr);

        TextView head_tv = holder.getView(R.id.head_tv);
        ImageView head_iv = holder.getView(R.id.head_iv);
        // Priority is a non-empty path first, then a bundled avatar when mipmap_id is 0 or more
        // (used as an index into ChoicePicDialog.head_id), otherwise a coloured initial.
        if(TextUtils.isEmpty(data.path)){
            if(data.mipmap_id>-1) {
                //显示本地头像
                head_iv.setVisibility(View.VISIBLE);
                head_tv.setVisibility(View.INVISIBLE);

                Glide.with(mContext)
                        .load(ContextCompat.getDrawable(mContext, ChoicePicDialog.head_id[data.mipmap_id]))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10f))))
                        .into(head_iv);
            }else{
                //显示首字母
                head_iv.setVisibility(View.INVISIBLE);
                head_tv.setVisibility(View.VISIBLE);
                GradientDrawable drawable= new GradientDrawable();
                // defaultColor must be a string Color.parseColor accepts, and the title must be
                // non-empty for substring(0, 1).
                drawable.setColor(Color.parseColor(data.defaultColor));
                drawable.setCornerRadius(DpiUtils.dipTopx(10f));
                head_tv.setBackground(drawable);
                head_tv.setText(data.title.substring(0,1).toUpperCase());
            }
        }else {
            //显示图片
            head_iv.setVisibility(View.VISIBLE);
            head_tv.setVisibility(View.INVISIBLE);

            // The image at path is loaded by Glide with the same 10dp rounded corners as the
            // bundled avatar.
            Glide.with(mContext)
                    .load(data.path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10f))))
                    .into(head_iv);
        }
    }


}
