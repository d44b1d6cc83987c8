/*
 * Shows one countdown entry (a DjsInfo) as a full page: a blurred background image, a tinted mask,
 * and one of four layouts that show the title, the date and the day counts. Data arrives through
 * setDjsInfo before the views exist, or through refreshData and event-bus messages afterwards.
 * Each of these paths ends in initView, which empties middleRl, inflates the chosen layout into
 * styleView, fills it, and then applies color and font through the matching changeStyle methods.
 * Style four also breaks the span into years down to seconds, and refreshTimeType4 redraws that
 * breakdown on code 9999 while the page is visible. getShareBitmap saves the content area to a
 * cached image for sharing, and resetImg replaces the background.
 */
package com.zy.timetoolsgp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.BlurUtil;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FileUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ViewUtils;

public class DetailFragment extends BaseFragment {
    /**
     * Root of the shareable area, captured by getShareBitmap. It stays null until initAllViews
     * runs, and getShareBitmap checks for that.
     */
    private RelativeLayout contentRl;
    /**
     * Holds the current style layout; initView empties it before each inflate, so only one style
     * is shown at a time.
     */
    private RelativeLayout middleRl;
    private ImageView bgIv;
    private ImageView maskIv;
    /**
     * The most recently inflated style layout. The changeStyle methods and refreshTimeType4 look
     * their text views up inside it, and they do nothing while it is null, before any style has
     * been built.
     */
    private View styleView;
    private RelativeLayout daysRl;
    /**
     * The setType methods for the first three styles rebind these to the views of the layout they
     * just inflated; setType4Views uses local variables instead.
     */
    private TextView tittleTv;
    private TextView timeTv;
    private TextView daysTv;
    /**
     * Suffixes appended to the title for the zero, positive and negative day-count cases. initView
     * resets them to empty strings on every rebuild.
     */
    private String isToday;
    private String isStill;
    private String hadPass;
    /**
     * Date labels with a trailing space, loaded from string resources in initView. Style one puts
     * the target label before the date for zero or future counts, and the starting label for past
     * counts.
     */
    private String the_target_date;
    private String the_starting_date;
    /**
     * The entry being shown. setDjsInfo, refreshData and a matching code 2100 event replace it.
     */
    DjsInfo mDjsInfo;

    @Override
    protected int setContentViewId() {
        // Layout that holds content_rl, mid_rl, bg_iv and mask_iv, which initAllViews looks up in
        // rootView.
        return R.layout.detail_vp_layout;
    }

    /**
     * Stores the entry without touching any views, so it can be called before initAllViews, which
     * then builds the page from it. An empty detail_bg_id is filled with the image of the first
     * NetDataMgr detail background; if that list is empty, the field stays empty.
     */
    public void setDjsInfo(DjsInfo djsInfo) {
        mDjsInfo = djsInfo;
        if (TextUtils.isEmpty(mDjsInfo.detail_bg_id)) {
            if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                mDjsInfo.detail_bg_id = NetDataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
            }
        }
    }

    /**
     * Applies the same background fallback as setDjsInfo, then rebuilds the page at once through
     * initView.
     */
    public void refreshData(DjsInfo djsInfo) {
        mDjsInfo = djsInfo;
        if (TextUtils.isEmpty(mDjsInfo.detail_bg_id)) {
            if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                mDjsInfo.detail_bg_id = NetDataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
            }
        }
        initView();
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        // Code 2100 carries an updated DjsInfo. It is applied only when its id equals the id of
        // the entry on show, so updates for other entries are ignored.
        if (messageEvent.getCode() == 2100) {
            DjsInfo djsInfo = (DjsInfo) messageEvent.getData();
            if (djsInfo.id == mDjsInfo.id) {
                mDjsInfo = djsInfo;
                LogUtil.i("刷新的信息：" + mDjsInfo.toString());
                initView();
            }
        } else if (messageEvent.getCode() == 9999) {
            if (mDjsInfo.detail_type == 3) {
                if (isVisible) {
                    refreshTimeType4();
                }
            }
        }
    }

    @Override
    protected void initAllViews() {
        // Binds the page views and loads the app icon into app_logo with 10dip rounded corners. It
        // then builds the first style from whatever mDjsInfo holds at that point.
        contentRl = rootView.findViewById(R.id.content_rl);
        middleRl = rootView.findViewById(R.id.mid_rl);
        bgIv = rootView.findViewById(R.id.bg_iv);
        maskIv = rootView.findViewById(R.id.mask_iv);
        ImageView appLogoIv = contentRl.findViewById(R.id.app_logo);
        Glide.with(getSoftReferenceContext()).load(AppUtils.getAppIcon(getSoftReferenceContext())).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(appLogoIv);
        initView();
    }

    private void initView() {
        // Both guards turn this into a no-op when it runs before the data or the activity exist,
        // for example from initAllViews when setDjsInfo was never called.
        if (mDjsInfo == null) {
            return;
        }
        if (getReferenceActivity() == null) {
            return;
        }
        // Repeats the background fallback for entries that reached mDjsInfo through a code 2100
        // event, which bypasses both setters.
        if (TextUtils.isEmpty(mDjsInfo.detail_bg_id)) {
            if (!NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()) {
                mDjsInfo.detail_bg_id = NetDataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
            }
        }
        // Loads the background as a bitmap asynchronously and blurs it when it arrives.
        // blurProgress is scaled onto 0 to 25: for example 60 gives 60 / 100 * 25 = 15, cast to
        // radius 15, and 0 gives radius 0.
        Glide.with(getReferenceActivity()).asBitmap().load(mDjsInfo.detail_bg_id).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bgIv.setImageBitmap(BlurUtil.with(getReferenceActivity()).bitmap(resource).radius((int) (mDjsInfo.blurProgress / 100f * 25f)).blur());
            }
        });
        // Mask alpha maps maskProgress linearly: 0 gives 0.2, 50 gives 0.45 and 100 gives 0.7.
        maskIv.setAlpha(mDjsInfo.maskProgress / 100f * 0.5f + 0.2f);
        isToday = "";
        isStill = "";
        hadPass = "";
        the_target_date = getContext().getString(R.string.the_target_date) + " ";
        the_starting_date = getContext().getString(R.string.the_starting_date) + " ";
        // Emptying first stops a rebuild from stacking a second style layout on top of the old
        // one.
        middleRl.removeAllViews();
        // default sits above case 0 and falls through to it, so any detail_type other than 1, 2 or
        // 3 gets style one.
        switch (mDjsInfo.detail_type){
            default:
            case 0:
                setType1Views();
                break;
            case 1:
                setType2Views();
                break;
            case 2:
                setType3Views();
                break;
            case 3:
                setType4Views();
                break;
        }
    }

    private void setType1Views() {
        LogUtil.i("设置倒数日详情样式1");
        // Inflated with a null parent, so the layout params given to addView below are the ones
        // that apply.
        styleView = LayoutInflater.from(getContext()).inflate(R.layout.item_dsr_style_1, null);
        tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        timeTv = styleView.findViewById(R.id.detail_time_tv);
        daysTv = styleView.findViewById(R.id.detail_days_tv);
        daysRl = styleView.findViewById(R.id.days_rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        middleRl.addView(styleView, layoutParams);
        // The sign of the day count picks the title suffix and the date label, but the number
        // shown is its absolute value, so 5 days ahead and 5 days ago both display 5. At zero the
        // counter row is hidden with INVISIBLE, which keeps its space in the layout.
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        daysTv.setText(String.valueOf(Math.abs(dayNumberToSomeDay)));
        daysRl.setVisibility(View.VISIBLE);
        String titleStr;
        String timeStr;
        if (dayNumberToSomeDay == 0) {//今天
            titleStr = mDjsInfo.title + isToday;
            timeStr = the_target_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
            daysRl.setVisibility(View.INVISIBLE);
        } else if (dayNumberToSomeDay > 0) {//还差n天
            titleStr = mDjsInfo.title + isStill;
            timeStr = the_target_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
        } else {//已过n天
            titleStr = mDjsInfo.title + hadPass;
            timeStr = the_starting_date + TimeUtils.getDsrDateString(getContext(), mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
        }
        tittleTv.setText(titleStr);
        timeTv.setText(timeStr);
        changeStyle1TextColor(mDjsInfo.textColor);
        // An empty fontName passes null, which resets the text views to the default typeface.
        // Otherwise the font is loaded from the file path held in fontName.
        if (TextUtils.isEmpty(mDjsInfo.fontName)) {
            changeStyle1Typeface(null);
        }else {
            changeStyle1Typeface(Typeface.createFromFile(mDjsInfo.fontName));
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so textColor
     * must be a valid color string such as a # hex value.
     */
    private void changeStyle1TextColor(String textColor) {
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView timeTv = styleView.findViewById(R.id.detail_time_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        // Also colors the day label, which none of the fields hold.
        TextView dayTv = styleView.findViewById(R.id.day);
        int color = Color.parseColor(textColor);
        tittleTv.setTextColor(color);
        timeTv.setTextColor(color);
        daysTv.setTextColor(color);
        dayTv.setTextColor(color);
    }

    private void changeStyle1Typeface(Typeface typeface) {
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView timeTv = styleView.findViewById(R.id.detail_time_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        TextView dayTv = styleView.findViewById(R.id.day);
        tittleTv.setTypeface(typeface);
        timeTv.setTypeface(typeface);
        daysTv.setTypeface(typeface);
        dayTv.setTypeface(typeface);
        dayTv.getPaint().setTypeface(typeface);
        // Shrinks the day label and the day count together until the label fits on one line. Each
        // setTextSize starts another layout pass, which calls this listener again. For example, a
        // two-line label at 20dip goes to 19dip, and to 18dip if it still wraps.
        dayTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dayTv.getLineCount() > 1) {
                    float defTextSize = DpiUtils.pxTodip(dayTv.getTextSize());
                    defTextSize -= 1;
                    // The sizes are set back in dip, the unit pxTodip gives.
                    dayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defTextSize);
                    // The count shrinks by the same 1dip step, starting from its own current size
                    // rather than the label's size.
                    defTextSize = DpiUtils.pxTodip(daysTv.getTextSize()) - 1;
                    daysTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defTextSize);
                } else if (dayTv.getLineCount() == 1) {
                    // The listener removes itself only at exactly one line, so later layout passes
                    // no longer resize anything. A count of 0, before the text is laid out, keeps
                    // it registered.
                    dayTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void setType2Views() {
        styleView = LayoutInflater.from(getContext()).inflate(R.layout.item_dsr_style_2, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        middleRl.addView(styleView, layoutParams);
        // Style two narrows its content block with 50dip side margins. It edits the inflated
        // params in place and sets them back so the change takes effect.
        View contentLL = styleView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentLL.getLayoutParams();
        layoutParams1.leftMargin = DpiUtils.dipTopx(50);
        layoutParams1.rightMargin = DpiUtils.dipTopx(50);
        contentLL.setLayoutParams(layoutParams1);
        tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        daysTv = styleView.findViewById(R.id.detail_days_tv);
        // Same sign rule as style one, but style two has no date line, so only the title suffix
        // depends on it.
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        daysTv.setText(String.valueOf(Math.abs(dayNumberToSomeDay)));
        String titleStr;
        if (dayNumberToSomeDay == 0) {//今天
            titleStr = mDjsInfo.title + isToday;
        } else if (dayNumberToSomeDay > 0) {//还差n天
            titleStr = mDjsInfo.title + isStill;
        } else {//已过n天
            titleStr = mDjsInfo.title + hadPass;
        }
        tittleTv.setText(titleStr);
        changeStyle2TextColor(mDjsInfo.textColor);
        if (TextUtils.isEmpty(mDjsInfo.fontName)) {
            changeStyle2Typeface(null);
        }else {
            changeStyle2Typeface(Typeface.createFromFile(mDjsInfo.fontName));
        }
    }

    private void changeStyle2TextColor(String textColor) {
        if (styleView == null) {
            return;
        }
        int color = Color.parseColor(textColor);
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        TextView dayTv = styleView.findViewById(R.id.day);
        tittleTv.setTextColor(color);
        daysTv.setTextColor(color);
        dayTv.setTextColor(color);
    }

    private void changeStyle2Typeface(Typeface typeface) {
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        TextView dayTv = styleView.findViewById(R.id.day);
        tittleTv.setTypeface(typeface);
        daysTv.setTypeface(typeface);
        dayTv.setTypeface(typeface);
        // Runs after 200 ms so the layout has had time to measure daysTv before its width is read.
        // The loop then lowers the count's text size by one per pass while the measured text is
        // wider than the view or wraps. A long count such as 12345 is stepped down in this way
        // until the test fails.
        new Handler().postDelayed(() -> {
            float textSize = DpiUtils.pxTodip(daysTv.getTextSize());
            int viewWidth = daysTv.getWidth();
            boolean isRepeat = true;
            while (isRepeat) {
                float measureTextWidth = daysTv.getPaint().measureText(daysTv.getText().toString());
                if (measureTextWidth > viewWidth || daysTv.getLineCount() > 1) {
                    textSize -= 1;
                    daysTv.setTextSize(textSize);
                } else {
                    isRepeat = false;
                }
            }
        }, 200);
    }

    private void setType3Views() {
        styleView = LayoutInflater.from(getContext()).inflate(R.layout.item_dsr_style_3, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Style three uses a fixed 160dip height and 30dip side margins on its content block.
        layoutParams.height = DpiUtils.dipTopx(160);
        middleRl.addView(styleView, layoutParams);
        View contentLL = styleView.findViewById(R.id.content_rl);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentLL.getLayoutParams();
        layoutParams1.leftMargin = DpiUtils.dipTopx(30);
        layoutParams1.rightMargin = DpiUtils.dipTopx(30);
        contentLL.setLayoutParams(layoutParams1);
        tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        timeTv = styleView.findViewById(R.id.detail_time_tv);
        daysTv = styleView.findViewById(R.id.detail_days_tv);
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        daysTv.setText(String.valueOf(Math.abs(dayNumberToSomeDay)));
        String titleStr;
        String timeStr;
        // Style three shows the plain title and the bare date, with no suffix or label, whatever
        // the sign of the count.
        titleStr = mDjsInfo.title;
        timeStr = TimeUtils.getDsrDateString(getContext(), mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
        tittleTv.setText(titleStr);
        timeTv.setText(timeStr);
        changeStyle3TextColor(mDjsInfo.textColor);
        if (TextUtils.isEmpty(mDjsInfo.fontName)) {
            changeStyle3Typeface(null);
        }else {
            changeStyle3Typeface(Typeface.createFromFile(mDjsInfo.fontName));
        }
    }

    private void changeStyle3TextColor(String textColor) {
        if (styleView == null) {
            return;
        }
        // Plain white, in any letter case, is replaced with another fixed color before parsing;
        // every other value is used as given.
        if(textColor.equalsIgnoreCase("#ffffff")){
            textColor = "#5352e4";
        }
        int color = Color.parseColor(textColor);
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView timeTv = styleView.findViewById(R.id.detail_time_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        TextView daysLabelTv = styleView.findViewById(R.id.days_tv);
        tittleTv.setTextColor(color);
        timeTv.setTextColor(color);
        daysTv.setTextColor(color);
        daysLabelTv.setTextColor(color);
    }

    private void changeStyle3Typeface(Typeface typeface){
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView timeTv = styleView.findViewById(R.id.detail_time_tv);
        TextView daysTv = styleView.findViewById(R.id.detail_days_tv);
        TextView daysLabelTv = styleView.findViewById(R.id.days_tv);
        tittleTv.setTypeface(typeface);
        timeTv.setTypeface(typeface);
        daysTv.setTypeface(typeface);
        daysLabelTv.setTypeface(typeface);
        // After 200 ms, shrinks the count and its label together by one per pass until their
        // combined measured width drops below DpiUtils.getWidth() minus 75dip.
        new Handler().postDelayed(() -> {
            float daysTextSize = DpiUtils.pxTodip(daysTv.getTextSize());
            float daysLabelTextSize = DpiUtils.pxTodip(daysLabelTv.getTextSize());
            int viewWidth = DpiUtils.getWidth() - DpiUtils.dipTopx(75);
            boolean isRepeat = true;
            while (isRepeat) {
                float measureTextWidth = daysTv.getPaint().measureText(daysTv.getText().toString()) + daysLabelTv.getPaint().measureText(daysLabelTv.getText().toString());
                if (measureTextWidth >= viewWidth) {
                    daysTextSize -= 1;
                    daysTv.setTextSize(daysTextSize);
                    daysLabelTextSize -= 1;
                    daysLabelTv.setTextSize(daysLabelTextSize);
                } else {
                    isRepeat = false;
                }
            }
        }, 200);
    }

    private void setType4Views() {
        styleView = LayoutInflater.from(getContext()).inflate(R.layout.item_dsr_style_4, null);
        // Added without params, unlike the other styles, so middleRl gives it default wrap-content
        // sizing.
        middleRl.addView(styleView);
        View contentLL = styleView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentLL.getLayoutParams();
        layoutParams1.leftMargin = DpiUtils.dipTopx(15);
        layoutParams1.rightMargin = DpiUtils.dipTopx(15);
        contentLL.setLayoutParams(layoutParams1);
        // Looked up through rootView rather than styleView. They are found because the style
        // layout is already attached inside middleRl, which lies under rootView.
        TextView tittleTv = rootView.findViewById(R.id.detail_tittle_tv);
        TextView yearNumTv = rootView.findViewById(R.id.year_num_tv);
        TextView monthNumTv = rootView.findViewById(R.id.month_num_tv);
        TextView weekNumTv = rootView.findViewById(R.id.week_num_tv);
        TextView dayNumTv = rootView.findViewById(R.id.day_num_tv);
        TextView hourNumTv = rootView.findViewById(R.id.hour_num_tv);
        TextView minNumTv = rootView.findViewById(R.id.min_num_tv);
        TextView secNumTv = rootView.findViewById(R.id.sec_num_tv);
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        String titleStr;
        if (dayNumberToSomeDay == 0) {//今天
            titleStr = mDjsInfo.title + isToday;
        } else if (dayNumberToSomeDay > 0) {//还差n天
            titleStr = mDjsInfo.title + isStill;
        } else {//已过n天
            titleStr = mDjsInfo.title + hadPass;
        }
        tittleTv.setText(titleStr);
        // Parts of the span to the ring date, which may be negative, hence Math.abs. Index 0 fills
        // the year view, 1 month, 3 day, 4 hour, 5 minute and 6 second. Index 2 is never read, and
        // its week view is hidden.
        int[] times = TimeUtils.getTimeArraysToSomeDay(mDjsInfo.getRingDetailDate());
        // 35sp converted to pixels, because the int constructor of AbsoluteSizeSpan takes pixels.
        int numTvSize = DpiUtils.sp2px(35f);
        // A zero part is hidden with GONE so the remaining parts close up. Nothing here sets a
        // view back to VISIBLE, and each build starts from a freshly inflated layout.
        if (times[0] == 0) {
            yearNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[0]) + "\n" + "years";
            SpannableString ss = new SpannableString(str);
            // For example, 3 years gives the text 3, a newline, then years. The newline is at
            // index 1, so the large bold spans cover only the number, and the unit keeps the
            // view's own size on the second line.
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            yearNumTv.setText(ss);
        }
        if (times[1] == 0) {
            monthNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[1]) + "\n" + "months";
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            monthNumTv.setText(ss);
        }
        // The week part is hidden in every case.
        weekNumTv.setVisibility(View.GONE);
        if (times[3] == 0) {
            dayNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[3]) + "\n" + "days";
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dayNumTv.setText(ss);
        }
        if (times[4] == 0) {
            hourNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[4]) + "\n" + "hours";
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hourNumTv.setText(ss);
        }
        if (times[5] == 0) {
            minNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[5]) + "\n" + "mins";
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            minNumTv.setText(ss);
        }
        if (times[6] == 0) {
            secNumTv.setVisibility(View.GONE);
        } else {
            String str = Math.abs(times[6]) + "\n" + "secs";
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secNumTv.setText(ss);
        }
        // Unlike the other styles, an empty fontName leaves the typefaces as inflated instead of
        // passing null.
        changeStyle4TextColor(mDjsInfo.textColor);
        if (!TextUtils.isEmpty(mDjsInfo.fontName)) {
            changeStyle4Typeface(Typeface.createFromFile(mDjsInfo.fontName));
        }
    }

    /**
     * Colors all eight text views, including the hidden week view.
     */
    private void changeStyle4TextColor(String textColor) {
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView yearNumTv = styleView.findViewById(R.id.year_num_tv);
        TextView monthNumTv = styleView.findViewById(R.id.month_num_tv);
        TextView weekNumTv = styleView.findViewById(R.id.week_num_tv);
        TextView dayNumTv = styleView.findViewById(R.id.day_num_tv);
        TextView hourNumTv = styleView.findViewById(R.id.hour_num_tv);
        TextView minNumTv = styleView.findViewById(R.id.min_num_tv);
        TextView secNumTv = styleView.findViewById(R.id.sec_num_tv);
        int color = Color.parseColor(textColor);
        tittleTv.setTextColor(color);
        yearNumTv.setTextColor(color);
        monthNumTv.setTextColor(color);
        weekNumTv.setTextColor(color);
        dayNumTv.setTextColor(color);
        hourNumTv.setTextColor(color);
        minNumTv.setTextColor(color);
        secNumTv.setTextColor(color);
    }

    private void changeStyle4Typeface(Typeface typeface) {
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView yearNumTv = styleView.findViewById(R.id.year_num_tv);
        TextView monthNumTv = styleView.findViewById(R.id.month_num_tv);
        TextView weekNumTv = styleView.findViewById(R.id.week_num_tv);
        TextView dayNumTv = styleView.findViewById(R.id.day_num_tv);
        TextView hourNumTv = styleView.findViewById(R.id.hour_num_tv);
        TextView minNumTv = styleView.findViewById(R.id.min_num_tv);
        TextView secNumTv = styleView.findViewById(R.id.sec_num_tv);
        tittleTv.setTypeface(typeface);
        yearNumTv.setTypeface(typeface);
        monthNumTv.setTypeface(typeface);
        weekNumTv.setTypeface(typeface);
        dayNumTv.setTypeface(typeface);
        hourNumTv.setTypeface(typeface);
        minNumTv.setTypeface(typeface);
        secNumTv.setTypeface(typeface);
    }

    /**
     * Per-tick redraw of the style four breakdown, run from code 9999. It recomputes the title and
     * every part from the current time and reuses the same views between ticks. Unlike
     * setType4Views, it sets non-zero parts back to VISIBLE, so a part that was zero on an earlier
     * tick reappears.
     */
    private void refreshTimeType4() {
        // Returns early before any style has been built.
        if (styleView == null) {
            return;
        }
        TextView tittleTv = styleView.findViewById(R.id.detail_tittle_tv);
        TextView yearNumTv = styleView.findViewById(R.id.year_num_tv);
        TextView monthNumTv = styleView.findViewById(R.id.month_num_tv);
        TextView weekNumTv = styleView.findViewById(R.id.week_num_tv);
        TextView dayNumTv = styleView.findViewById(R.id.day_num_tv);
        TextView hourNumTv = styleView.findViewById(R.id.hour_num_tv);
        TextView minNumTv = styleView.findViewById(R.id.min_num_tv);
        TextView secNumTv = styleView.findViewById(R.id.sec_num_tv);
        int dayNumberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());
        String titleStr;
        if (dayNumberToSomeDay == 0) {//今天
            titleStr = mDjsInfo.title + isToday;
        } else if (dayNumberToSomeDay > 0) {//还差n天
            titleStr = mDjsInfo.title + isStill;
        } else {//已过n天
            titleStr = mDjsInfo.title + hadPass;
        }
        tittleTv.setText(titleStr);
        int[] times = TimeUtils.getTimeArraysToSomeDay(mDjsInfo.getRingDetailDate());
        int numTvSize = DpiUtils.sp2px(35f);
        if (times[0] == 0) {
            yearNumTv.setVisibility(View.GONE);
        } else {
            yearNumTv.setVisibility(View.VISIBLE);
            int yearNum = Math.abs(times[0]);
            // Unit labels here come from string resources, while setType4Views writes fixed
            // English words, so after the first tick the labels show the resource text.
            String str = yearNum + "\n" + getContext().getString(R.string.year);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            yearNumTv.setText(ss);
        }
        if (times[1] == 0) {
            monthNumTv.setVisibility(View.GONE);
        } else {
            monthNumTv.setVisibility(View.VISIBLE);
            int monNum = Math.abs(times[1]);
            String str = monNum + "\n" + getContext().getString(R.string.month);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            monthNumTv.setText(ss);
        }
        // The week part stays hidden here too, and times[2] is not read.
        weekNumTv.setVisibility(View.GONE);
        if (times[3] == 0) {
            dayNumTv.setVisibility(View.GONE);
        } else {
            dayNumTv.setVisibility(View.VISIBLE);
            int dayNum = Math.abs(times[3]);
            String str = dayNum + "\n" + getContext().getString(R.string.day);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dayNumTv.setText(ss);
        }
        if (times[4] == 0) {
            hourNumTv.setVisibility(View.GONE);
        } else {
            hourNumTv.setVisibility(View.VISIBLE);
            int hourNum = Math.abs(times[4]);
            String str = hourNum + "\n" + getContext().getString(R.string.hour);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hourNumTv.setText(ss);
        }
        if (times[5] == 0) {
            minNumTv.setVisibility(View.GONE);
        } else {
            minNumTv.setVisibility(View.VISIBLE);
            int minNum = Math.abs(times[5]);
            String str = minNum + "\n" + getContext().getString(R.string.minute);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            minNumTv.setText(ss);
        }
        if (times[6] == 0) {
            secNumTv.setVisibility(View.GONE);
        } else {
            secNumTv.setVisibility(View.VISIBLE);
            int secNum = Math.abs(times[6]);
            String str = secNum + "\n" + getContext().getString(R.string.second);
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new AbsoluteSizeSpan(numTvSize), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secNumTv.setText(ss);
        }

    }

    /**
     * No work happens on visibility changes; the isVisible flag checked in eventBusCall gates the
     * per-tick refresh.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onHide() {

    }

    /**
     * Makes app_rl visible just for the capture and hides it straight after, so the saved image
     * includes that area while the page on screen does not. Saving runs on a new thread, and the
     * path goes back to the listener on the UI thread. If contentRl was never bound, the listener
     * gets null at once.
     */
    public void getShareBitmap(OnGetBitMapListener onGetBitMapListener) {
        if (contentRl != null) {
            View appRl = contentRl.findViewById(R.id.app_rl);
            appRl.setVisibility(View.VISIBLE);
            Bitmap bitmap = ViewUtils.getBitmapByView(contentRl, contentRl.getWidth(), contentRl.getHeight());
            appRl.setVisibility(View.INVISIBLE);
            new Thread(() -> {
                // The string returned by cacheSharePic is parsed as a Uri, and only its path part
                // is passed to the listener.
                Uri uri = Uri.parse(FileUtils.cacheSharePic(bitmap));
                getLifecycleActivity().runOnUiThread(() -> {
                    onGetBitMapListener.getBitMap(uri.getPath());
                });
            }).start();
        } else {
            onGetBitMapListener.getBitMap(null);
        }
    }

    public void resetImg(String url) {
        LogUtil.i("重新设置背景:" + url);
        if (!url.contains("https://")) {
            url = "https://" + url;
        }
        mDjsInfo.detail_bg_id = url;
        Glide.with(this).load(mDjsInfo.detail_bg_id).placeholder(R.mipmap.default_bg).thumbnail(0.1f).into(bgIv);
    }

    /**
     * Receives the path of the cached share image, or null when there is no content view to
     * capture.
     */
    public interface OnGetBitMapListener {
        void getBitMap(String path);
    }
}
