/*
 * Shows one countdown record on four fixed ViewPager pages, each a different layout: a day count
 * with title and date, a day count with title, a day count with date, or a breakdown into years,
 * months, days, hours, minutes and seconds. instantiateItem inflates the layout for a position,
 * fills it from the DjsInfo given to the constructor, and keeps the view in itemViews.
 * changeTextColor and changeTextTypeFace later restyle those kept pages through one color method
 * and one typeface method per style, and each of these skips a page not yet built. Some typeface
 * methods shrink text after layout, through a layout listener or a post delayed by 200 ms.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FileUtils;
import com.zy.timetoolsgp.util.TimeUtils;

/**
 * 倒数日样式viewpager适配器
 */

public class DsrStyleVpAdapter extends PagerAdapter {

    /**
     * Used to inflate page layouts and read string resources.
     */
    private Context mContext;
    /**
     * Record read on every page build: date, title, text color and font path, so a page rebuilt
     * after a change to it shows the change.
     */
    private DjsInfo mDjsInfo;

    //距离今天、还有、已过
    private String isToday,isStill,hadPass;

    //目标日期
    private String the_target_date;
    //起始日期
    private String the_starting_date;

    /**
     * One slot per page position 0 to 3, filled by instantiateItem; a slot stays null until that
     * page is built, and destroyItem does not clear it, so a removed page's view is still
     * restyled.
     */
    private View[] itemViews = new View[4];

    /**
     * The three suffix strings start empty; the two date labels are read once, each with a
     * trailing space so the formatted date follows after a gap.
     */
    public DsrStyleVpAdapter(Context context, DjsInfo djsInfo) {
        this.mContext = context;
        this.mDjsInfo = djsInfo;

        this.isToday = "";
        this.isStill = "";
        this.hadPass = "";

        this.the_target_date = mContext.getString(R.string.the_target_date) + " ";
        this.the_starting_date = mContext.getString(R.string.the_starting_date) + " ";
    }

    /**
     * 修改当前日历的文字颜色
     */
    public void changeTextColor(String bgColor) {
        // Pushes one color string to all four pages; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, and style 3 swaps white for its
        // own color.
        changeStyle1TextColor(itemViews[0],bgColor);
        changeStyle2TextColor(itemViews[1],bgColor);
        changeStyle3TextColor(itemViews[2],bgColor);
        changeStyle4TextColor(itemViews[3],bgColor);
    }

    /**
     * 设置文字字形
     */
    public void changeTextTypeFace(String typeFacePath) {
        // A null or empty path passes null, which resets every page to the default typeface;
        // otherwise one Typeface is loaded and shared by all four pages, with no file existence
        // check here, unlike the page builders.
        if (TextUtils.isEmpty(typeFacePath)) {
            changeStyle1Typeface(itemViews[0],null);
            changeStyle2Typeface(itemViews[1],null);
            changeStyle3Typeface(itemViews[2],null);
            changeStyle4Typeface(itemViews[3],null);
        } else {
            Typeface typeface = Typeface.createFromFile(typeFacePath);
            changeStyle1Typeface(itemViews[0],typeface);
            changeStyle2Typeface(itemViews[1],typeface);
            changeStyle3Typeface(itemViews[2],typeface);
            changeStyle4Typeface(itemViews[3],typeface);
        }
    }

    @Override
    public int getCount() {
        // Fixed at four, matching the four branches of instantiateItem and the length of
        // itemViews; this keeps positions within 0 to 3, which the itemViews store needs.
        return 4;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full width of the pager.
        return 1.f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = null;
        if (position == 0) {
            // Inflated without a root, then added with explicit params: wrap_content here,
            // match_parent for page 2, and the container's default params for pages 1 and 3.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dsr_style_1,null);
            container.addView(itemView,new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            setDataStyle1(itemView);
        } else if (position == 1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dsr_style_2,null);
            container.addView(itemView);

            setDataStyle2(itemView);
        } else if (position == 2) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dsr_style_3,null);
            container.addView(itemView,new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            setDataStyle3(itemView);
        } else if (position == 3) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dsr_style_4,null);
            container.addView(itemView);

            setDataStyle4(itemView);
        }

        // Kept so later color and font changes can reach this page.
        itemViews[position] = itemView;

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; its itemViews slot keeps the reference.
        container.removeView((View) object);
    }


    /**
     * 填充第一种样式的数据
     */
    private void setDataStyle1(View itemView) {

        // Fills page 0 with the title plus a suffix, a labelled date and a large day number; the
        // signed count picks the wording and its absolute value is shown.
        final TextView detail_tittle_tv = itemView.findViewById(R.id.detail_tittle_tv);
        final TextView detail_time_tv = itemView.findViewById(R.id.detail_time_tv);
        final TextView detail_days_tv = itemView.findViewById(R.id.detail_days_tv);
        final TextView day = itemView.findViewById(R.id.day);
        RelativeLayout days_rl = itemView.findViewById(R.id.days_rl);

        // Sizes set in code in sp override the layout; the typeface listener shrinks down from
        // these values.
        detail_tittle_tv.setTextSize(23f);
        detail_time_tv.setTextSize(12f);
        detail_days_tv.setTextSize(60f);
        day.setTextSize(14f);

        // The sign chooses the branch below: for days = -12 the number reads "12", the title takes
        // hadPass and the date takes the starting-date label; for days = 5 it reads "5" with
        // isStill and the target-date label.
        int days = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        detail_days_tv.setText(String.valueOf(Math.abs(days)));

        // Made visible first because only the zero branch hides it, so the block shows again
        // whenever the count is nonzero.
        days_rl.setVisibility(View.VISIBLE);

        String tittle,time;
        if (days == 0) {
            //是同一天
            tittle = mDjsInfo.title + isToday;
            time = the_target_date + TimeUtils.getDsrDateString(mContext,mDjsInfo.target_date[0],mDjsInfo.target_date[1],mDjsInfo.target_date[2]);

            // On the day itself the number block is hidden; INVISIBLE keeps its space, so the
            // title and date do not move.
            days_rl.setVisibility(View.INVISIBLE);

        } else if (days > 0) {
            tittle = mDjsInfo.title + isStill;
            time = the_target_date + TimeUtils.getDsrDateString(mContext,mDjsInfo.target_date[0],mDjsInfo.target_date[1],mDjsInfo.target_date[2]);
        } else {
            tittle = mDjsInfo.title + hadPass;
            // All three branches format the same target_date fields; only the label in front of
            // the date differs.
            time = the_starting_date + TimeUtils.getDsrDateString(mContext,mDjsInfo.target_date[0],mDjsInfo.target_date[1],mDjsInfo.target_date[2]);
        }

        detail_tittle_tv.setText(tittle);
        detail_time_tv.setText(time);

        // Applies the record's color on every build, so a rebuilt page takes mDjsInfo.textColor,
        // not a color passed earlier to changeTextColor.
        changeStyle1TextColor(itemView,mDjsInfo.textColor);

        // The font is applied only when fontName is set and names an existing file; otherwise the
        // layout's typeface stays.
        if (!TextUtils.isEmpty(mDjsInfo.fontName)) {
            if (FileUtils.checkFileExit(mDjsInfo.fontName)) {
                Typeface typeFace = Typeface.createFromFile(mDjsInfo.fontName);
                changeStyle1Typeface(itemView,typeFace);
            }
        }
    }

    /**
     * 修改第一种样式的文字颜色
     */
    private void changeStyle1TextColor(View layoutView,String bgColor) {
        // Null when page 0 has not been built yet.
        if (layoutView == null) return;
        TextView detail_tittle_tv = layoutView.findViewById(R.id.detail_tittle_tv);
        TextView detail_time_tv = layoutView.findViewById(R.id.detail_time_tv);
        TextView detail_days_tv = layoutView.findViewById(R.id.detail_days_tv);
        TextView day = layoutView.findViewById(R.id.day);

        int color = Color.parseColor(bgColor);

        detail_tittle_tv.setTextColor(color);
        detail_time_tv.setTextColor(color);
        detail_days_tv.setTextColor(color);
        day.setTextColor(color);
    }

    /**
     * 设置字形
     */
    private void changeStyle1Typeface(View layoutView,final Typeface typeface) {
        if (layoutView == null) return;
        TextView detail_tittle_tv = layoutView.findViewById(R.id.detail_tittle_tv);
        TextView detail_time_tv = layoutView.findViewById(R.id.detail_time_tv);
        final TextView detail_days_tv = layoutView.findViewById(R.id.detail_days_tv);
        final TextView day = layoutView.findViewById(R.id.day);

        detail_tittle_tv.setTypeface(typeface);
        detail_time_tv.setTypeface(typeface);
        detail_days_tv.setTypeface(typeface);
        day.setTypeface(typeface);

        day.getPaint().setTypeface(typeface);

        // Shrinks through layout passes: while the unit label wraps onto more than one line, each
        // pass lowers it and the number by 1 dip, read in px and converted, and the new size
        // triggers another layout. With the label at 14 and the number at 60, a wrap gives 13 and
        // 59, then 12 and 58, until one line fits and the listener removes itself. Each call to
        // this method adds its own listener.
        day.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (day.getLineCount() > 1) {
                            //设置字体大小
                            float daySize = DpiUtils.pxTodip(day.getTextSize());
                            float numberSize = DpiUtils.pxTodip(detail_days_tv.getTextSize());

                            // Set back in dip, the unit they were read in.
                            daySize--;
                            day.setTextSize(TypedValue.COMPLEX_UNIT_DIP, daySize);

                            numberSize--;
                            detail_days_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, numberSize);
                        } else if (day.getLineCount() == 1) {
                            day.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }


    /**
     * 填充第二种样式的数据
     */
    private void setDataStyle2(View itemView) {

        // Sets 15 dp side margins in code; the cast requires content_ll's parent in this layout to
        // be a RelativeLayout.
        View content_ll = itemView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)content_ll.getLayoutParams();
        layoutParams.leftMargin = DpiUtils.dipTopx(15);
        layoutParams.rightMargin = DpiUtils.dipTopx(15);
        content_ll.setLayoutParams(layoutParams);

        TextView detail_tittle_tv = itemView.findViewById(R.id.detail_tittle_tv);
        TextView detail_days_tv = itemView.findViewById(R.id.detail_days_tv);
        TextView day = itemView.findViewById(R.id.day);

        // Page 1 shows only the title and number, with no date line.
        detail_days_tv.setTextSize(65f);

        day.setTextSize(12f);

        // Same sign rule as page 0: zero, positive and negative pick the three title suffixes, and
        // the number is the absolute value.
        int days = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        detail_days_tv.setText(String.valueOf(Math.abs(days)));

        String tittle;
        if (days == 0) {
            //是同一天
            tittle = mDjsInfo.title + isToday;
        } else if (days > 0) {
            tittle = mDjsInfo.title + isStill;
        } else {
            tittle = mDjsInfo.title + hadPass;
        }

        detail_tittle_tv.setText(tittle);

        // Color and font follow the same rules as page 0.
        changeStyle2TextColor(itemView,mDjsInfo.textColor);

        if (!TextUtils.isEmpty(mDjsInfo.fontName)) {
            if (FileUtils.checkFileExit(mDjsInfo.fontName)) {
                Typeface typeFace = Typeface.createFromFile(mDjsInfo.fontName);
                changeStyle2Typeface(itemView,typeFace);
            }
        }
    }

    /**
     * 修改第二种样式的文字颜色
     */
    private void changeStyle2TextColor(View layoutView,String bgColor) {
        // Null when page 1 has not been built yet.
        if (layoutView == null) return;
        TextView detail_tittle_tv = layoutView.findViewById(R.id.detail_tittle_tv);
        TextView detail_days_tv = layoutView.findViewById(R.id.detail_days_tv);
        TextView day = layoutView.findViewById(R.id.day);

        int color = Color.parseColor(bgColor);

        detail_tittle_tv.setTextColor(color);
        detail_days_tv.setTextColor(color);
        day.setTextColor(color);
    }

    /**
     * 设置字形
     */
    private void changeStyle2Typeface(View layoutView,final Typeface typeface) {
        if (layoutView == null) return;
        TextView detail_tittle_tv = layoutView.findViewById(R.id.detail_tittle_tv);
        final TextView detail_days_tv = layoutView.findViewById(R.id.detail_days_tv);
        TextView day = layoutView.findViewById(R.id.day);

        detail_tittle_tv.setTypeface(typeface);
        detail_days_tv.setTypeface(typeface);
        day.setTypeface(typeface);

        //如果detail_days_tv的宽度不够，则减小字号
        new Handler().postDelayed(()->{
            float daysSize = DpiUtils.pxTodip(detail_days_tv.getTextSize());
            int textWidth = detail_days_tv.getWidth();
            boolean needReduceSize = true;
            while (needReduceSize) {
                if (detail_days_tv.getPaint().measureText(detail_days_tv.getText().toString()) > textWidth
                || detail_days_tv.getLineCount() > 1) {
                    daysSize--;
                    detail_days_tv.setTextSize(daysSize);
                } else {
                    needReduceSize = false;
                }
            }
        },200);

    }

    /**
     * 填充第三种样式的数据
     */
    private void setDataStyle3(View itemView) {
        // Gives page 2 a fixed 140 dp content height and 1 dp and 15 dp side margins; this parent
        // also has to be a RelativeLayout.
        View content_rl = itemView.findViewById(R.id.content_rl);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)content_rl.getLayoutParams();
        layoutParams.height = DpiUtils.dipTopx(140);
        layoutParams.leftMargin = DpiUtils.dipTopx(1);
        layoutParams.rightMargin = DpiUtils.dipTopx(15);
        content_rl.setLayoutParams(layoutParams);

        TextView detail_tittle_tv = itemView.findViewById(R.id.detail_tittle_tv);
        TextView detail_days_tv = itemView.findViewById(R.id.detail_days_tv);
        TextView detail_time_tv = itemView.findViewById(R.id.detail_time_tv);
        TextView days_tv = itemView.findViewById(R.id.days_tv);

        // Base sizes in sp for the title, date, number and unit; the delayed resize below shrinks
        // only the number and unit.
        detail_tittle_tv.setTextSize(20f);
        detail_time_tv.setTextSize(12f);
        detail_days_tv.setTextSize(75f);
        days_tv.setTextSize(35f);

        int days = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        detail_days_tv.setText(String.valueOf(Math.abs(days)));

        // Unlike pages 0 and 1, the title has no suffix and the date no label, so this page never
        // shows whether the day is past or coming.
        detail_tittle_tv.setText(mDjsInfo.title);

        String time = TimeUtils.getDsrDateString(mContext,mDjsInfo.target_date[0],mDjsInfo.target_date[1],mDjsInfo.target_date[2]);
        detail_time_tv.setText(time);

        // Color and font follow the same rules as page 0.
        changeStyle3TextColor(itemView,mDjsInfo.textColor);

        if (!TextUtils.isEmpty(mDjsInfo.fontName)) {
            if (FileUtils.checkFileExit(mDjsInfo.fontName)) {
                Typeface typeFace = Typeface.createFromFile(mDjsInfo.fontName);
                changeStyle3Typeface(itemView,typeFace);
            }
        }

    }

    /**
     * 修改第三种样式的文字颜色
     */
    private void changeStyle3TextColor(View view,String textColor) {
        // Null when page 2 has not been built yet.
        if (view == null) return;

        //如果当前文字是白色，那么修改为 紫色
        if (textColor.equalsIgnoreCase("#ffffff")) {
            // Only the exact string "#ffffff", in any letter case, is swapped; other spellings of
            // white such as "#FFFFFFFF" pass through unchanged.
            textColor = "#5352E4";
        }
        TextView detail_tittle_tv = view.findViewById(R.id.detail_tittle_tv);
        TextView detail_time_tv = view.findViewById(R.id.detail_time_tv);
        TextView detail_days_tv = view.findViewById(R.id.detail_days_tv);
        TextView days_tv = view.findViewById(R.id.days_tv);

        int color = Color.parseColor(textColor);

        detail_tittle_tv.setTextColor(color);
        detail_time_tv.setTextColor(color);
        detail_days_tv.setTextColor(color);
        days_tv.setTextColor(color);
    }

    /**
     * 设置字形
     */
    private void changeStyle3Typeface(View view,final Typeface typeface) {
        if (view == null) return;

        TextView detail_tittle_tv = view.findViewById(R.id.detail_tittle_tv);
        TextView detail_time_tv = view.findViewById(R.id.detail_time_tv);
        final TextView detail_days_tv = view.findViewById(R.id.detail_days_tv);
        final TextView days_tv = view.findViewById(R.id.days_tv);

        detail_tittle_tv.setTypeface(typeface);
        detail_time_tv.setTypeface(typeface);
        detail_days_tv.setTypeface(typeface);
        days_tv.setTypeface(typeface);

        //如果day_ll的宽度不够，则减小字号
        final LinearLayout day_ll = view.findViewById(R.id.day_ll);
        // Runs 200 ms later and shrinks the number and unit together by 1 per round until their
        // combined width is below day_ll's measured width. measureText reads the paint, which
        // setTextSize updates at once, so each round sees the new sizes. Example: day_ll at 400 px
        // with 330 + 90 = 420 px gives sizes 74 and 34, then measures again.
        new Handler().postDelayed(()->{
            float daysSize = DpiUtils.pxTodip(detail_days_tv.getTextSize());
            float daySize = DpiUtils.pxTodip(days_tv.getTextSize());

            int textWidth = day_ll.getMeasuredWidth();
            // An unmeasured day_ll (width 0) leaves the sizes as they are: no size fits in it.
            boolean needReduceSize = textWidth > 0;
            while (needReduceSize) {
                float daysNumberWidth =detail_days_tv.getPaint().measureText(detail_days_tv.getText().toString());
                float daysTextWidth =days_tv.getPaint().measureText(days_tv.getText().toString());

                if ((daysNumberWidth + daysTextWidth) >= textWidth) {
                    daysSize--;
                    detail_days_tv.setTextSize(daysSize);

                    daySize--;
                    days_tv.setTextSize(daySize);
                } else {
                    needReduceSize = false;
                }
            }
        },200);
    }

    /**
     * 填充第四种样式的数据
     */
    private void setDataStyle4(View itemView) {
        // Same 15 dp side margins as page 1, again under a RelativeLayout parent.
        View content_ll = itemView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)content_ll.getLayoutParams();
        layoutParams.leftMargin = DpiUtils.dipTopx(15);
        layoutParams.rightMargin = DpiUtils.dipTopx(15);
        content_ll.setLayoutParams(layoutParams);

        TextView detail_tittle_tv = itemView.findViewById(R.id.detail_tittle_tv);
        TextView year_num_tv = itemView.findViewById(R.id.year_num_tv);
        TextView month_num_tv = itemView.findViewById(R.id.month_num_tv);
        TextView week_num_tv = itemView.findViewById(R.id.week_num_tv);
        TextView day_num_tv = itemView.findViewById(R.id.day_num_tv);
        TextView hour_num_tv = itemView.findViewById(R.id.hour_num_tv);
        TextView min_num_tv = itemView.findViewById(R.id.min_num_tv);
        TextView sec_num_tv = itemView.findViewById(R.id.sec_num_tv);

        // Each unit view starts at 10 sp; the number part is enlarged by a span below, so this
        // size applies to the unit name.
        year_num_tv.setTextSize(10f);
        month_num_tv.setTextSize(10f);
        week_num_tv.setTextSize(10f);
        day_num_tv.setTextSize(10f);
        hour_num_tv.setTextSize(10f);
        min_num_tv.setTextSize(10f);
        sec_num_tv.setTextSize(10f);
        detail_tittle_tv.setTextSize(12f);

        // On this page days only picks the title suffix; the breakdown comes from a separate call.
        int days = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());

        String tittle;
        if (days == 0) {
            //是同一天
            tittle = mDjsInfo.title + isToday;
        } else if (days > 0) {
            tittle = mDjsInfo.title + isStill;
        } else {
            tittle = mDjsInfo.title + hadPass;
        }

        detail_tittle_tv.setText(tittle);

        // Read by index: 0 year, 1 month, 3 day, 4 hour, 5 minute, 6 second, so the array needs at
        // least seven entries; index 2 is not read, and the week view is hidden regardless.
        int[] times = TimeUtils.getTimeArraysToSomeDay(mDjsInfo.getRingDetailDate());

        // Text size in pixels (22sp) for the AbsoluteSizeSpan on each number.
        int numberTextSize = DpiUtils.sp2px(22);

        // A zero unit hides its view; a nonzero one shows its absolute value over the unit name.
        // For times[0] = -2 the text is "2", a newline, then the year string; the spans run from 0
        // to the newline's index, 1 here, so only "2" becomes 22 sp and bold.
        if (times[0] == 0) {
            year_num_tv.setVisibility(View.GONE);
        } else {
            year_num_tv.setVisibility(View.VISIBLE);
            String yearString = Math.abs(times[0]) + "\n" + mContext.getString(R.string.year);
            SpannableString yearSpan = new SpannableString(yearString);
            yearSpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, yearString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            yearSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, yearString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            year_num_tv.setText(yearSpan);
        }

        // Same rule for months, and likewise for each unit below.
        if (times[1] == 0) {
            month_num_tv.setVisibility(View.GONE);
        } else {
            month_num_tv.setVisibility(View.VISIBLE);
            String monthString = Math.abs(times[1]) + "\n" + mContext.getString(R.string.month);
            SpannableString monthSpan = new SpannableString(monthString);
            monthSpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, monthString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            monthSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, monthString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            month_num_tv.setText(monthSpan);
        }

        //周隐藏掉
        week_num_tv.setVisibility(View.GONE);

        // Index 3 is read for days, so the day count is not a plain copy of the page's days value.
        if (times[3] == 0) {
            day_num_tv.setVisibility(View.GONE);
        } else {
            day_num_tv.setVisibility(View.VISIBLE);
            String dayString = Math.abs(times[3]) + "\n" + mContext.getString(R.string.day);
            SpannableString daySpan = new SpannableString(dayString);
            daySpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, dayString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            daySpan.setSpan(new StyleSpan(Typeface.BOLD), 0, dayString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            day_num_tv.setText(daySpan);
        }

        if (times[4] == 0) {
            hour_num_tv.setVisibility(View.GONE);
        } else {
            hour_num_tv.setVisibility(View.VISIBLE);
            String hourString = Math.abs(times[4]) + "\n" + mContext.getString(R.string.hour);
            SpannableString hourSpan = new SpannableString(hourString);
            hourSpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, hourString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hourSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, hourString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hour_num_tv.setText(hourSpan);
        }

        if (times[5] == 0) {
            min_num_tv.setVisibility(View.GONE);
        } else {
            min_num_tv.setVisibility(View.VISIBLE);
            String minString = Math.abs(times[5]) + "\n" + mContext.getString(R.string.minute);
            SpannableString minSpan = new SpannableString(minString);
            minSpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, minString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            minSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, minString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            min_num_tv.setText(minSpan);
        }

        if (times[6] == 0) {
            sec_num_tv.setVisibility(View.GONE);
        } else {
            sec_num_tv.setVisibility(View.VISIBLE);
            String secString = Math.abs(times[6]) + "\n" + mContext.getString(R.string.second);
            SpannableString secSpan = new SpannableString(secString);
            secSpan.setSpan(new AbsoluteSizeSpan(numberTextSize), 0, secString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, secString.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sec_num_tv.setText(secSpan);
        }

        // Colored from content_ll instead of the page root, so all eight text views must lie
        // inside content_ll for findViewById to reach them.
        changeStyle4TextColor(content_ll,mDjsInfo.textColor);

        if (!TextUtils.isEmpty(mDjsInfo.fontName)) {
            if (FileUtils.checkFileExit(mDjsInfo.fontName)) {
                Typeface typeFace = Typeface.createFromFile(mDjsInfo.fontName);
                changeStyle4Typeface(itemView,typeFace);
            }
        }
    }

    /**
     * 修改第四种样式文字颜色
     */
    private void changeStyle4TextColor(View view,String textColor) {
        // Null when page 3 has not been built yet; the hidden week view is colored anyway.
        if (view == null) return;

        TextView detail_tittle_tv = view.findViewById(R.id.detail_tittle_tv);
        TextView year_num_tv = view.findViewById(R.id.year_num_tv);
        TextView month_num_tv = view.findViewById(R.id.month_num_tv);
        TextView week_num_tv = view.findViewById(R.id.week_num_tv);
        TextView day_num_tv = view.findViewById(R.id.day_num_tv);
        TextView hour_num_tv = view.findViewById(R.id.hour_num_tv);
        TextView min_num_tv = view.findViewById(R.id.min_num_tv);
        TextView sec_num_tv = view.findViewById(R.id.sec_num_tv);

        int color = Color.parseColor(textColor);

        detail_tittle_tv.setTextColor(color);
        year_num_tv.setTextColor(color);
        month_num_tv.setTextColor(color);
        week_num_tv.setTextColor(color);
        day_num_tv.setTextColor(color);
        hour_num_tv.setTextColor(color);
        min_num_tv.setTextColor(color);
        sec_num_tv.setTextColor(color);
    }

    /**
     * Sets the typeface on the title and all seven unit views, hidden ones too, with no resize
     * step; the bold span on each number is applied on top of this typeface.
     */
    private void changeStyle4Typeface(View view,final Typeface typeface) {
        if (view == null) return;
        TextView detail_tittle_tv = view.findViewById(R.id.detail_tittle_tv);
        TextView year_num_tv = view.findViewById(R.id.year_num_tv);
        TextView month_num_tv = view.findViewById(R.id.month_num_tv);
        TextView week_num_tv = view.findViewById(R.id.week_num_tv);
        TextView day_num_tv = view.findViewById(R.id.day_num_tv);
        TextView hour_num_tv = view.findViewById(R.id.hour_num_tv);
        TextView min_num_tv = view.findViewById(R.id.min_num_tv);
        TextView sec_num_tv = view.findViewById(R.id.sec_num_tv);


        detail_tittle_tv.setTypeface(typeface);
        year_num_tv.setTypeface(typeface);
        month_num_tv.setTypeface(typeface);
        week_num_tv.setTypeface(typeface);
        day_num_tv.setTypeface(typeface);
        hour_num_tv.setTypeface(typeface);
        min_num_tv.setTypeface(typeface);
        sec_num_tv.setTypeface(typeface);
    }


}
