/*
 * Fills list rows for tomato clocks and for native ads, both in the item_tomato_clock layout,
 * which holds a normal item_layout and a NativeAdView ad_layout. bindViewData shows the item part
 * and hides the ad part, and bindAdViewData does the reverse, so a reused row never shows both.
 * Data rows show a background picked by bg_source_id, the name, the minutes and finish count, and
 * a progress ring. Tapping pro_rl opens TomatoActivity with the bean and logs an event. Ad rows
 * are filled from the NativeAd, and are left untouched when there is no ad or the user is VIP.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.TomatoActivity;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.views.RoundProgressView;

import java.util.List;

public class TomatoLvAdapter extends AdEasyLvAdapter<TomatoClockBean> {

    /**
     * Kept for string and drawable lookups, for Glide and for starting TomatoActivity.
     */
    private Context mContext;

    public TomatoLvAdapter(Context context, List<TomatoClockBean> list) {
        // The layout id given to the parent is 0; getLayoutId below returns item_tomato_clock for
        // every row.
        super(context, list, 0);
        mContext = context;
    }

    @Override
    public void bindViewData(EasyLVHolder holder, int position, int realPosition, TomatoClockBean tomatoClockBean) {
        // A new ViewHolder is built on each bind and never stored; it only groups the view lookups
        // made through the EasyLVHolder.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.item_root_view = holder.getView(R.id.item_root_view);
        viewHolder.head_iv = holder.getView(R.id.head_iv);
        viewHolder.tittle_tv = holder.getView(R.id.tittle_tv);
        viewHolder.item_layout = holder.getView(R.id.item_layout);
        viewHolder.pro_rl = holder.getView(R.id.pro_rl);
        viewHolder.time_tv = holder.getView(R.id.time_tv);
        viewHolder.round_pv = holder.getView(R.id.round_pv);
        viewHolder.ad_layout = holder.getView(R.id.ad_layout);

        viewHolder.item_layout.setVisibility(View.VISIBLE);
        viewHolder.ad_layout.setVisibility(View.GONE);
        // bg_source_id is an index into TomatoMgr.BG_SOURCE_IDS, so it must be within that list's
        // range.
        viewHolder.head_iv.setBackground(ContextCompat.getDrawable(mContext, TomatoMgr.BG_SOURCE_IDS.get(tomatoClockBean.getBg_source_id())));
        viewHolder.tittle_tv.setText(tomatoClockBean.getName());
        // Divides the time by 60,000 to get minutes; a time of 1,500,000 ms shows as 25.
        String format = String.format(mContext.getString(R.string.item_tomato_tips), tomatoClockBean.getTime() / (60 * 1000), tomatoClockBean.getFinish_times());
        viewHolder.time_tv.setText(format);
        viewHolder.round_pv.setClockwise(true);
        // With a maximum of 1, the ring shows the finished fraction: a remaining value of 0.25
        // fills the ring to 0.75.
        viewHolder.round_pv.setMaxPro(1);
        viewHolder.round_pv.setCurrentPro(1f - tomatoClockBean.getRemaining());
        // The listener is set on every bind and captures this row's bean, so a reused row opens
        // the clock it currently shows.
        viewHolder.pro_rl.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TomatoActivity.class);
            intent.putExtra("bean", tomatoClockBean);
            mContext.startActivity(intent);
            FirebaseEventUtils.sendEvent("click_tomato_start");
        });
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, NativeAd nativeAd) {
        // Returns before touching any view, leaving the row as it is.
        if (nativeAd == null || LocalDataMgr.getInstance().IsVip) return;

        // native_show_tmt is sent the first time this runs while hadShowAd is false; after the
        // flag is set, later ad binds skip the event.
        if (!hadShowAd) {
            hadShowAd = true;
            FirebaseEventUtils.sendEvent("native_show_tmt");
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.item_root_view = holder.getView(R.id.item_root_view);
        viewHolder.item_layout = holder.getView(R.id.item_layout);
        viewHolder.ad_layout = holder.getView(R.id.ad_layout);
        viewHolder.ad_head_iv = holder.getView(R.id.ad_head_iv);
        viewHolder.ad_tittle_tv = holder.getView(R.id.ad_tittle_tv);
        viewHolder.ad_time_tv = holder.getView(R.id.ad_time_tv);

        viewHolder.item_layout.setVisibility(View.GONE);

        viewHolder.ad_layout.setVisibility(View.VISIBLE);

        // 隐藏除第一个子视图以外的所有元素
        for (int i = 0; i < viewHolder.ad_layout.getChildCount(); i++) {
            if (i != 0) {
                View childAt = viewHolder.ad_layout.getChildAt(i);
                if (childAt != null) childAt.setVisibility(View.GONE);
            }
        }

        // 设置广告内容

        // 设置标题
        viewHolder.ad_tittle_tv.setText(nativeAd.getHeadline());

        // 设置描述
        viewHolder.ad_time_tv.setText(nativeAd.getBody());

        // 清除占位背景
        viewHolder.ad_head_iv.setBackgroundResource(0);

        // 设置跳转按钮
        viewHolder.ad_layout.setCallToActionView(viewHolder.ad_layout);

        // 设置标头
        viewHolder.ad_layout.setHeadlineView(viewHolder.ad_tittle_tv);

        // 必须在设置所有视图后调用
        viewHolder.ad_layout.setNativeAd(nativeAd);

        // Uses the icon's drawable when it has one, otherwise its URI, with 10 dp rounded corners.
        if (nativeAd.getIcon() != null) {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10f)));
            Glide.with(mContext).load(nativeAd.getIcon().getDrawable() != null ? nativeAd.getIcon().getDrawable() : nativeAd.getIcon().getUri()).apply(requestOptions).into(viewHolder.ad_head_iv);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Math.random() * size truncated gives an index from 0 to size - 1, so COLORS must not
            // be empty.
            gradientDrawable.setColor(Color.parseColor(DjsInfo.COLORS.get((int) (Math.random() * DjsInfo.COLORS.size()))));
            gradientDrawable.setCornerRadius(DpiUtils.dipTopx(10f));
            viewHolder.ad_head_iv.setBackground(gradientDrawable);
            viewHolder.ad_head_iv.setImageResource(R.mipmap.tomato);
        }
    }

    @Override
    public int getLayoutId(int position, TomatoClockBean tomatoClockBean) {
        return R.layout.item_tomato_clock;
    }

    /**
     * Groups the views used by both bind methods; the ad_ fields are looked up only in
     * bindAdViewData.
     */
    class ViewHolder {
        public FrameLayout item_root_view;
        public ImageView head_iv;
        public TextView tittle_tv;
        public RelativeLayout item_layout;
        public RelativeLayout pro_rl;
        public TextView time_tv;
        public RoundProgressView round_pv;
        public NativeAdView ad_layout;

        public ImageView ad_head_iv;
        public TextView ad_tittle_tv;
        public TextView ad_time_tv;
    }
}
