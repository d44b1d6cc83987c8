/*
 * Adapter for the countdown list, built on AdEasyLvAdapter, which appears to mix native ad rows
 * (position -1) into the DjsInfo rows. getLayoutId and bindViewData split the rows into three
 * kinds: a large top card at position 0, a tip slot at position 1 whose layout depends on the
 * free-trial and VIP flags, and ordinary countdown rows. refreshFreeTime and refreshItem redraw
 * rows that are already on screen without rebinding, so both need setParentLv to have been called
 * first. Tapping close on the tip slot removes that row from mList and shifts the first ad index
 * to match.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.safedk.android.utils.Logger;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.MonthVipActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LanguageUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.AutoScrollTextSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each row's title gets a status suffix (today, still to come, or past). A posted task then
 * shrinks the title's text size until it fits on one line.
 */
public class DjsListAdapter extends AdEasyLvAdapter<DjsInfo> {
    /**
     * The ListView showing this adapter. refreshFreeTime and refreshItem do nothing while it is
     * null, because they reach rows through its visible children.
     */
    private ListView parentLv;
    /**
     * Set only through setHadOtherItem, which also changes the base class's ad offset. It is only
     * read back through isHadOtherItem.
     */
    private boolean hadOtherItem = false;
    /**
     * Chooses the free-trial variant of the tip slot. Both getLayoutId and initTipsItem test it
     * first, so the layout they pick and the listeners they bind stay in step.
     */
    private boolean showFreeItem = false;
    /**
     * Localised strings read once in the constructor. The status suffixes carry a leading space
     * and the date prefixes a trailing space, so plain concatenation such as title + isStill or
     * the_target_date + date needs no extra separators.
     */
    String the_target_date = "";
    String the_starting_date = "";
    String isToday = "";
    String isStill = "";
    String hadPass = "";
    String day = "";
    String hour = "";
    String min = "";
    String sec = "";

    public void setParentLv(ListView parentLv) {
        this.parentLv = parentLv;
    }

    /**
     * Besides storing the flag, this passes 2 to the base class's setAdOffIndex on every call,
     * whether the flag is true or false.
     */
    public void setHadOtherItem(boolean hadOtherItem) {
        this.hadOtherItem = hadOtherItem;
        setAdOffIndex(2);
    }

    public boolean isHadOtherItem() {
        return hadOtherItem;
    }

    public DjsListAdapter(Context context, ArrayList<DjsInfo> list) {
        // The third argument is handed to AdEasyLvAdapter, whose meaning of it is not shown here.
        super(context, list, 1);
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

    public boolean isShowFreeItem() {
        return showFreeItem;
    }

    public void setShowFreeItem(boolean showFreeItem) {
        this.showFreeItem = showFreeItem;
    }

    /**
     * Counts the free-trial time down on the tip row and ends the trial once it runs out. It is
     * meant to be called repeatedly, for example from a timer.
     */
    public void refreshFreeTime(){
        if(parentLv!=null && isShowFreeItem()){
            // Remaining time is the allowance minus the time played so far. For example,
            // FreeTimeOver 600000 with play starting 200000 ms ago gives 400000 ms left.
            long _time = LocalDataMgr.getInstance().FreeTimeOver -(System.currentTimeMillis() - LocalDataMgr.getInstance().StartPlayTime);
            String timerString = TimeUtils.getTimerString(_time);
            // getChildAt takes an index among the visible children, not an adapter position. So
            // index 1 is the tip row only while the list is scrolled to the top; otherwise some
            // other row, or none, is found and the null checks skip the update.
            View childView = parentLv.getChildAt(1);
            if(childView != null){
                TextView freeTimeTv =  childView.findViewById(R.id.free_time);
                if(freeTimeTv != null){
                    freeTimeTv.setText(timerString);
                }
            }

            // Once time runs out, the flag is cleared in memory, in LocalDataMgr and in shared
            // preferences. notifyDataSetChanged then lets getLayoutId move the tip slot to the
            // no-ad or auto-scroll layout.
            if(_time <=0) {
                showFreeItem = false;
                LocalDataMgr.getInstance().ShowFreeItem = showFreeItem;
                SharedPreferencesUtil.putBoolean("ShowFreeItem", LocalDataMgr.getInstance().ShowFreeItem);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * itemId is an adapter position. The backing list is updated first, and the on-screen row is
     * redrawn only if it is currently visible.
     */
    public void refreshItem(int itemId, DjsInfo djsInfo){
        if(djsInfo != null && parentLv !=null && !mList.isEmpty()){
            // Converts the adapter position into a child index of the ListView. Example: itemId 7
            // with first visible position 5 gives child 2.
            int childPos = itemId - parentLv.getFirstVisiblePosition();
            if(!checkIsAdItem(itemId)) {
                // djsInfo replaces the entry of its own row in the backing list (slot 0 for the top
                // card).
                mList.set(getRealPosition(itemId),djsInfo);
                // The top card's text comes from DjsMg.getTopInfo, not from djsInfo. However, its
                // today/still/past choice below is taken from djsInfo's date.
                DjsInfo topInfo = DjsMg.getTopInfo();
                View childView = parentLv.getChildAt(childPos);
                if (childView != null && topInfo != null) {
                    String title, date;
                    if (itemId == 0) {
                        RelativeLayout topRLayout = childView.findViewById(R.id.top_rl);
                        // The view at this child index may be a row without top_rl, for example
                        // after scrolling. In that case the update stops here.
                        if(topRLayout == null){
                            return;
                        }
                        TextView titleTv = topRLayout.findViewById(R.id.title_tv);
                        TextView timeTv = topRLayout.findViewById(R.id.time_tv);
                        int dayToTag = TimeUtils.getDayNumberToSomeDay(djsInfo.getRingDetailDate());

                        if (dayToTag == 0) {
                            title = topInfo.title + isToday;
                        } else if (dayToTag > 0) {
                            title = topInfo.title + isStill;
                        } else {
                            title = topInfo.title + hadPass;
                        }
                        final String fTitle = title;
                        // The fit runs after layout, because getWidth is zero until the view has
                        // been measured. It starts at 24 and drops one unit per pass until the
                        // measured text is no wider than the view and takes a single line.
                        titleTv.post(new Runnable() {
                            @Override
                            public void run() {
                                float textSize = 24;
                                titleTv.setTextSize(textSize);
                                boolean fadding = true;

                                while (fadding) {
                                    if (titleTv.getPaint().measureText(fTitle) > titleTv.getWidth() || titleTv.getLineCount() > 1) {
                                        titleTv.setTextSize(--textSize);
                                    } else {
                                        fadding = false;
                                    }
                                }
                            }
                        });
                        titleTv.setText(title);
                        // getTimeToSomeDay returns day, hour, minute and second parts. Math.abs
                        // makes a past date read the same as a future one, since the suffix
                        // already says which it is.
                        int[] time = TimeUtils.getTimeToSomeDay(topInfo.getRingDetailDate());
                        // Example: parts {-3, 4, 5, 6} give "3" + day + " 4" + hour + " 5" + min +
                        // " 6" + sec.
                        String text = Math.abs(time[0]) + day + " " + Math.abs(time[1]) + hour + " " + Math.abs(time[2]) + min + " " + Math.abs(time[3]) + sec;
                        SpannableString spannableString = new SpannableString(text);
                        // indexOf finds only the first occurrence of each unit. If one unit string
                        // occurs inside text before its own slot, its span lands on that earlier
                        // match.
                        int dayIndex = text.indexOf(day);
                        int hourIndex = text.indexOf(hour);
                        int minIndex = text.indexOf(min);
                        int secIndex = text.indexOf(sec);
                        // Each unit label is set to 14dp and bold, leaving the numbers at the
                        // view's own size. initFirstItem applies only the size spans, not bold.
                        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), dayIndex, dayIndex + day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), dayIndex, dayIndex + day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), hourIndex, hourIndex + hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), hourIndex, hourIndex + hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), minIndex, minIndex + min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), minIndex, minIndex + min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), secIndex, secIndex + sec.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), secIndex, secIndex + sec.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeTv.setText(spannableString);
                        ViewUtils.setSingleLineTextView(timeTv);
                    } else {
                        // A throwaway holder filled by findViewById on the visible row. The head
                        // image is not touched here, so only the text and day count change.
                        ViewHolder holder = new ViewHolder();
                        holder.headIv = childView.findViewById(R.id.head_iv);
                        holder.headTv = childView.findViewById(R.id.head_tv);
                        holder.titleTv = childView.findViewById(R.id.title_tv);
                        holder.dateTv = childView.findViewById(R.id.date_tv);
                        holder.dayNumTv = childView.findViewById(R.id.day_num_tv);
                        holder.dayTv = childView.findViewById(R.id.day);

                        // Visibility is reset before branching because the row view may have been
                        // hidden by an earlier "today" update.
                        holder.dayNumTv.setVisibility(View.VISIBLE);
                        holder.dayTv.setVisibility(View.VISIBLE);
                        int dayToTag = TimeUtils.getDayNumberToSomeDay(djsInfo.getRingDetailDate());
                        holder.dayNumTv.setText(String.valueOf(Math.abs(dayToTag)));
                        if (dayToTag == 0) {
                            title = djsInfo.title + isToday;
                            // The date prefix here is applied regardless of locale, while
                            // initOtherItem drops it for Chinese.
                            date = the_target_date + TimeUtils.getDsrDateString(mContext, djsInfo.target_date[0], djsInfo.target_date[1], djsInfo.target_date[2]);
                            holder.dayNumTv.setVisibility(View.INVISIBLE);
                            holder.dayTv.setVisibility(View.INVISIBLE);
                        } else if (dayToTag > 0) {
                            title = djsInfo.title + isStill;
                            date = the_target_date + TimeUtils.getDsrDateString(mContext, djsInfo.target_date[0], djsInfo.target_date[1], djsInfo.target_date[2]);
                        } else {
                            title = djsInfo.title + hadPass;
                            date = the_starting_date + TimeUtils.getDsrDateString(mContext, djsInfo.target_date[0], djsInfo.target_date[1], djsInfo.target_date[2]);
                        }

                        final String fTitle = title;
                        holder.titleTv.post(new Runnable() {
                            @Override
                            public void run() {
                                float textSize = 17;
                                holder.titleTv.setTextSize(textSize);
                                boolean fadding = true;

                                while (fadding) {
                                    if (holder.titleTv.getPaint().measureText(fTitle) > holder.titleTv.getWidth() || holder.titleTv.getLineCount() > 1) {
                                        holder.titleTv.setTextSize(--textSize);
                                    } else {
                                        fadding = false;
                                    }
                                }
                            }
                        });
                        holder.titleTv.setText(title);
                        holder.dateTv.setText(date);
                    }
                }
            }
        }
    }

    /**
     * position -1 marks an ad row. Position 1 with a null item is the tip slot, and its layout
     * follows the same order of tests as initTipsItem: free trial, then non-VIP, then VIP.
     */
    @Override
    public int getLayoutId(int position, DjsInfo item) {
        // Ad rows always use list_djs_ad_item, the layout bindAdViewData expects to contain adV
        // and ad_choice_view.
        if (position == -1) {
            return R.layout.list_djs_ad_item;
        } else if (position == 0) {
            return R.layout.list_djs_top_item;
        } else if (position == 1 && item == null) {
            if(showFreeItem){
                return R.layout.item_free_vip;
            }else if(!LocalDataMgr.getInstance().IsVip){
                return R.layout.item_no_ad;
            }else{
                return R.layout.auto_scroll_layout;
            }
        } else {
            return R.layout.list_djs_item;
        }
    }

    /**
     * This dispatch must agree with getLayoutId, since each init method looks up view ids that
     * exist only in the layout chosen there.
     */
    @Override
    public void bindViewData(final EasyLVHolder holder, int position, int realPosition, final DjsInfo item) {
        // realPosition 0 is the top card and realPosition 1 with a null item is the tip slot.
        // Everything else, including a non-null item at 1, binds as an ordinary row.
        if (realPosition == 0) {
            initFirstItem(holder, item);
        } else if(realPosition == 1 && item == null){
            initTipsItem(holder);
        }else {
            initOtherItem(holder, item);
        }
    }

    /**
     * Binds an ordinary countdown row. The title gets a status suffix, the date line gets a
     * prefix, and the avatar comes from a picture, a bundled icon or a coloured initial.
     */
    private void initOtherItem(EasyLVHolder holder, DjsInfo item){
        String title, date;

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.djsRootLl = holder.getView(R.id.djsRootLl);
        viewHolder.headIv = holder.getView(R.id.head_iv);
        viewHolder.headTv = holder.getView(R.id.head_tv);
        viewHolder.titleTv = holder.getView(R.id.title_tv);
        viewHolder.dateTv = holder.getView(R.id.date_tv);
        viewHolder.dayNumTv = holder.getView(R.id.day_num_tv);
        viewHolder.dayTv = holder.getView(R.id.day);
        viewHolder.adLl = holder.getView(R.id.adLl);
        viewHolder.closeAd = holder.getView(R.id.closeAd);

        viewHolder.dayNumTv.setVisibility(View.VISIBLE);
        viewHolder.dayTv.setVisibility(View.VISIBLE);
        // A positive day count means the date is still ahead and a negative one means it has
        // passed. The number is shown without its sign, and it is hidden entirely on the day
        // itself.
        int dayToTag = TimeUtils.getDayNumberToSomeDay(item.getRingDetailDate());
        viewHolder.dayNumTv.setText(String.valueOf(Math.abs(dayToTag)));
        if (dayToTag == 0) {
            title = item.title + isToday;
            date = the_target_date + TimeUtils.getDsrDateString(mContext, item.target_date[0], item.target_date[1], item.target_date[2]);
            viewHolder.dayNumTv.setVisibility(View.INVISIBLE);
            viewHolder.dayTv.setVisibility(View.INVISIBLE);
        } else if (dayToTag > 0) {
            title = item.title + isStill;
            // In Chinese, future and past dates show the bare date with no prefix. Today's date
            // always keeps the target-date prefix.
            if(LanguageUtils.isChinese(mContext)){
                date = TimeUtils.getDsrDateString(mContext, item.target_date[0], item.target_date[1], item.target_date[2]);
            }else{
                date = the_target_date + TimeUtils.getDsrDateString(mContext, item.target_date[0], item.target_date[1], item.target_date[2]);
            }
        } else {
            title = item.title + hadPass;
            if(LanguageUtils.isChinese(mContext)){
                date = TimeUtils.getDsrDateString(mContext, item.target_date[0], item.target_date[1], item.target_date[2]);
            }else{
                date = the_starting_date + TimeUtils.getDsrDateString(mContext, item.target_date[0], item.target_date[1], item.target_date[2]);
            }
        }

        // Same posted shrink-to-fit as the top card, starting from 17.
        final String fTitle = title;
        viewHolder.titleTv.post(new Runnable() {
            @Override
            public void run() {
                float textSize = 17;
                viewHolder.titleTv.setTextSize(textSize);
                boolean fadding = true;

                while (fadding) {
                    if (viewHolder.titleTv.getPaint().measureText(fTitle) > viewHolder.titleTv.getWidth() || viewHolder.titleTv.getLineCount() > 1) {
                        viewHolder.titleTv.setTextSize(--textSize);
                    } else {
                        fadding = false;
                    }
                }
            }
        });
        viewHolder.titleTv.setText(title);
        viewHolder.dateTv.setText(date);
        // Avatar priority: a custom image path first, then a bundled icon chosen by mipmap_id, and
        // otherwise the first letter of the title on a rounded coloured square.
        if (TextUtils.isEmpty(item.path)) {
            if(item.mipmap_id > -1) {
                viewHolder.headIv.setVisibility(View.VISIBLE);
                viewHolder.headTv.setVisibility(View.INVISIBLE);
                // mipmap_id indexes ChoicePicDialog.head_id, so any value above -1 must fall
                // within that array.
                Glide.with(mContext).load(ContextCompat.getDrawable(mContext, ChoicePicDialog.head_id[item.mipmap_id])).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(viewHolder.headIv);
            }else{
                viewHolder.headIv.setVisibility(View.INVISIBLE);
                viewHolder.headTv.setVisibility(View.VISIBLE);
                GradientDrawable defaultDrawable = new GradientDrawable();
                // defaultColor must be a string that Color.parseColor accepts; otherwise it throws
                // IllegalArgumentException.
                defaultDrawable.setColor(Color.parseColor(item.defaultColor));
                defaultDrawable.setCornerRadius(DpiUtils.dipTopx(10));
                viewHolder.headTv.setBackground(defaultDrawable);
                // Needs a title of at least one character, since substring(0, 1) throws on an
                // empty string.
                viewHolder.headTv.setText(item.title.substring(0, 1).toUpperCase());
            }
        } else {
            viewHolder.headIv.setVisibility(View.VISIBLE);
            viewHolder.headTv.setVisibility(View.INVISIBLE);
            Glide.with(mContext).load(item.path).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(viewHolder.headIv);
        }
    }

    /**
     * The three branches match the three tip layouts chosen in getLayoutId, in the same order.
     */
    private void initTipsItem(EasyLVHolder holder){
        if(showFreeItem){
            holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseEventUtils.sendEvent("vip_item_1_click");
                    Intent intent = new Intent(mContext, MonthVipActivity.class);
                    // show_type 2 is read by MonthVipActivity, which is not shown here.
                    intent.putExtra("show_type",2);
                    safedk_Context_startActivity(mContext,intent);
                }
            });

        }else if(!LocalDataMgr.getInstance().IsVip) {
            holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseEventUtils.sendEvent("vip_item_2_click");
                    Intent intent = new Intent(mContext, YearVipActivity.class);
                    safedk_Context_startActivity(mContext,intent);
                }
            });
        }else {
            // VIP users see two tips rotating in the switcher, with a close button that removes
            // the row for good.
            final List<String> textList = Arrays.asList(mContext.getString(R.string.tips_11), mContext.getString(R.string.tips_12));
            AutoScrollTextSwitcher autoScrollTv = holder.getView(R.id.auto_scroll_ts);
            autoScrollTv.setTextList(textList);
            autoScrollTv.startAutoScroll();
            holder.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting SHOW_TIPS false is presumably what keeps the tip row from being
                    // added when the list is next built.
                    SharedPreferencesUtil.putBoolean("SHOW_TIPS", false);
                    // The row at index 1 disappears, so the first ad index moves up by one. It is
                    // removed from the front and re-added at the end. Example: [5, 12] becomes
                    // [12, 4], and only that first entry is shifted.
                    if(!adIndexList.isEmpty()){
                        int adPos = adIndexList.get(0);
                        adPos--;
                        adIndexList.remove(0);
                        adIndexList.add(adPos);
                    }
                    // Index 1 of mList is removed, which assumes the tip slot is still at index 1.
                    mList.remove(1);
                    notifyDataSetChanged();
                    // Event 10 tells other listeners that the tip row was closed.
                    EventBus.getDefault().post(new MessageEvent(10));
                }
            });
        }
    }

    /**
     * Binds the top card: a title with a status suffix, a day/hour/minute/second countdown, and a
     * background image.
     */
    private void initFirstItem(EasyLVHolder holder, DjsInfo item){
        String title;
        // A null item leaves the recycled top view showing whatever it held before.
        if (item == null) return;

        RelativeLayout topRLayout = holder.getView(R.id.top_rl);
        final TextView titleTv = topRLayout.findViewById(R.id.title_tv);
        TextView timeTv = topRLayout.findViewById(R.id.time_tv);
        int dayToTag = TimeUtils.getDayNumberToSomeDay(item.getRingDetailDate());

        if (dayToTag == 0) {
            title = item.title + isToday;
        } else if (dayToTag > 0) {
            title = item.title + isStill;
        } else {
            title = item.title + hadPass;
        }
        final String fTitle = title;
        titleTv.post(new Runnable() {
            @Override
            public void run() {
                float textSize = 24;
                titleTv.setTextSize(textSize);
                boolean fadding = true;

                while (fadding) {
                    if (titleTv.getPaint().measureText(fTitle) > titleTv.getWidth() || titleTv.getLineCount() > 1) {
                        titleTv.setTextSize(--textSize);
                    } else {
                        fadding = false;
                    }
                }
            }
        });
        titleTv.setText(title);

        // Builds the countdown text and unit spans as refreshItem does, but with size spans only.
        int[] time = TimeUtils.getTimeToSomeDay(item.getRingDetailDate());
        String text = Math.abs(time[0]) + day + " " + Math.abs(time[1]) + hour + " " + Math.abs(time[2]) + min + " " + Math.abs(time[3]) + sec;
        SpannableString spannableString = new SpannableString(text);
        int dayIndex = text.indexOf(day);
        int hourIndex = text.indexOf(hour);
        int minIndex = text.indexOf(min);
        int secIndex = text.indexOf(sec);
        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), dayIndex, dayIndex + day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), hourIndex, hourIndex + hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), minIndex, minIndex + min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), secIndex, secIndex + sec.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeTv.setText(spannableString);
        ViewUtils.setSingleLineTextView(timeTv);

        ImageView bgIv = holder.getView(R.id.bg_iv);

        // With no background chosen, the first network background is used and written back into
        // item, so later binds of the same object reuse it.
        if(TextUtils.isEmpty(item.detail_bg_id) && !NetDataMgr.getInstance().getDetailBGBeanList().isEmpty()){
            item.detail_bg_id = NetDataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
        }
        Glide.with(mContext).load(item.detail_bg_id).into(bgIv);
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, NativeAd item) {
        // VIP users and null ads leave the row unbound, so it keeps whatever the recycled view
        // held.
        if(item != null && !LocalDataMgr.getInstance().IsVip){
            // hadShowAd is shared with the base class, so the analytics event is sent at most once
            // while it stays true.
            if (!hadShowAd) {
                hadShowAd = true;
                FirebaseEventUtils.sendEvent("native_show_dsr");
            }
            NativeAdView adView = holder.getView(R.id.adV);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.djsRootLl = holder.getView(R.id.djsRootLl);
            // Hides every child of the NativeAdView except the first, so only the first child's
            // content stays visible.
            for(int i=0;i<adView.getChildCount();i++){
                if(i != 0){
                    View itemView = adView.getChildAt(i);
                    if(itemView != null){
                        itemView.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.ad_choice_v = holder.getView(R.id.ad_choice_view);
            viewHolder.headIv = holder.getView(R.id.head_iv);
            viewHolder.headTv = holder.getView(R.id.head_tv);
            viewHolder.titleTv = holder.getView(R.id.title_tv);
            viewHolder.dateTv = holder.getView(R.id.date_tv);

            final String title = item.getHeadline();
            String date = item.getBody();
            viewHolder.titleTv.post(new Runnable() {
                @Override
                public void run() {
                    float textSize = 17;
                    viewHolder.titleTv.setTextSize(textSize);
                    boolean fadding = true;

                    while (fadding) {
                        if (viewHolder.titleTv.getPaint().measureText(title) > viewHolder.titleTv.getWidth() || viewHolder.titleTv.getLineCount() > 1) {
                            viewHolder.titleTv.setTextSize(--textSize);
                        } else {
                            fadding = false;
                        }
                    }
                }
            });
            viewHolder.titleTv.setText(title);
            viewHolder.dateTv.setText(date);
            // Register the view used for each individual asset.
            adView.setCallToActionView(viewHolder.djsRootLl);
            // The whole row is registered as the call-to-action, so a tap anywhere on it counts as
            // an ad click. The headline is registered before setNativeAd, as the SDK expects asset
            // views to be registered first.
            adView.setHeadlineView(viewHolder.titleTv);

            adView.setNativeAd(item);

            // The icon's loaded drawable is preferred and its URI is the fallback. Without an
            // icon, the first headline letter is shown on a randomly chosen colour from
            // DjsInfo.COLORS.
            if (item.getIcon() != null) {
                viewHolder.headTv.setVisibility(View.GONE);
                viewHolder.headIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(item.getIcon().getDrawable() != null ? item.getIcon().getDrawable() : item.getIcon().getUri()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(viewHolder.headIv);
            }else {
                viewHolder.headIv.setVisibility(View.GONE);
                viewHolder.headTv.setVisibility(View.VISIBLE);
                GradientDrawable defaultDrawable = new GradientDrawable();
                // Math.random() * size, cast to int, gives an index from 0 to size - 1.
                defaultDrawable.setColor(Color.parseColor(DjsInfo.COLORS.get((int) (Math.random()*DjsInfo.COLORS.size()))));
                defaultDrawable.setCornerRadius(DpiUtils.dipTopx(10));
                viewHolder.headTv.setBackground(defaultDrawable);
                // Needs a headline of at least one character, as in initOtherItem.
                viewHolder.headTv.setText(title.substring(0, 1).toUpperCase());
            }
        }
    }

    /**
     * Walks a view tree depth-first, descending only into LinearLayout and FrameLayout. It sets
     * every TextView it finds to "111" and clears every AppCompatImageView. lv is the current
     * depth and only grows by one per level.
     */
    private void getGoogleIconView(ViewGroup rootView,int lv){
        if((rootView).getChildCount() > 0){
            for(int i=0;i<(rootView).getChildCount();i++){
                View lView = (rootView).getChildAt(i);
                LogUtil.d("view id="+lView.getId());
                if(lView == null){
                    continue;
                }else{
                    // Other ViewGroup types, such as RelativeLayout, are not descended into.
                    if(lView instanceof LinearLayout || lView instanceof FrameLayout){
                        LogUtil.d("lView instanceof ViewGroup");
                        getGoogleIconView((ViewGroup) lView,lv+1);
                    }else if(lView instanceof TextView){
                        LogUtil.d("lView instanceof TextView");
                        ((TextView)lView).getText().toString();
                        ((TextView)lView).setText("111");
                    }else if(lView instanceof AppCompatImageView){
                        LogUtil.d("lView instanceof AppCompatImageView");
                        ((AppCompatImageView)lView).setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Logs the call and starts the activity, returning early when intent is null. The tip click
     * handlers call it with mContext.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Holds view references for a single bind call. A new one is filled on each call rather than
     * cached on the row view.
     */
    public static class ViewHolder {
        /**
         * djsRootLl is the row's root, which bindAdViewData registers as the ad's call-to-action.
         */
        public LinearLayout djsRootLl;
        public ImageView headIv;
        public TextView headTv,titleTv,dateTv,dayNumTv,dayTv;
        /**
         * adLl and closeAd are looked up in initOtherItem but not used further in this class.
         */
        public LinearLayout adLl;
        public ImageView closeAd;

        public AdChoicesView ad_choice_v;
    }

}
