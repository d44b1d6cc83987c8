/*
 * Binds to-do items into a swipe-menu ListView with one native ad slot, which is never the first
 * row because the ad offset passed up is 1. Every row uses one layout that holds both a to-do
 * block and an ad block, and each bind method shows one block and hides the other. A row whose
 * date heading differs from the previous item's shows that heading, and its list position is
 * reported to the swipe menu adapter; notifyDataSetChanged clears those positions first, so each
 * redraw rebuilds them.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.List;
import java.util.Objects;

public class BacklogRvAdapter extends AdEasyLvAdapter<BacklogBean> {

    public BacklogRvAdapter(Context mContext, List<BacklogBean> mlist, SwipeMenuListView listView) {
        // The ad polling started in the parent constructor is posted to a Handler, so its
        // notifyDataSetChanged runs only after mListView is assigned below.
        super(mContext, mlist, 1);
        this.mListView = listView;
    }

    SwipeMenuListView mListView;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // bindViewData rebuilds the heading positions as rows are drawn, so those from the
        // previous data are dropped here.
        mListView.mSwipeMenuAdapter.clearTittleIndex();
    }

    @Override
    public void bindViewData(EasyLVHolder holder, int position, int real_position, BacklogBean item) {
        LogUtil.d("real_position" + "=" + real_position);
        if (item == null) return;
        LinearLayout rootLL = holder.getView(R.id.root_ll);
        NativeAdView ad_layout = holder.getView(R.id.ad_layout);
        // A recycled view may last have shown an ad, so both blocks are set on each bind.
        rootLL.setVisibility(View.VISIBLE);
        ad_layout.setVisibility(View.GONE);
        TextView itemTittleTv = holder.getView(R.id.item_tittle_tv);
        ImageView backlog_finish_state_iv = holder.getView(R.id.backlog_finish_state_iv);
        TextView backlog_tittle_tv = holder.getView(R.id.backlog_tittle_tv);
        TextView backlog_date_tv = holder.getView(R.id.backlog_date_tv);
        backlog_tittle_tv.setText(item.getName());
        if (item.isFinish()) {
            backlog_finish_state_iv.setImageResource(R.mipmap.icon_circle_select);
            backlog_tittle_tv.setTextColor(ContextCompat.getColor(mContext, R.color.grey_bbbbbb));
        } else {
            backlog_finish_state_iv.setImageResource(R.mipmap.icon_circle);
            backlog_tittle_tv.setTextColor(ContextCompat.getColor(mContext, R.color.grey_1A1A1A));
        }
        // The tap flips the finished state and hands the item to BacklogMgr; the event is sent
        // only when an unfinished item is marked finished.
        backlog_finish_state_iv.setOnClickListener(view -> {
            if (!item.isFinish()) {
                FirebaseEventUtils.sendEvent("click_db_list_item_finish");
            }
            item.setFinish(!item.isFinish());
            BacklogMgr.getInstance().refreshBean(item);
        });
        // Uses real_position so that an ad row between two items does not break their date
        // grouping.
        String item_tittle = getItemTittle(real_position, item);
        if (TextUtils.isEmpty(item_tittle)) {
            itemTittleTv.setVisibility(View.GONE);
        } else {
            itemTittleTv.setVisibility(View.VISIBLE);
            itemTittleTv.setText(item_tittle);
            LogUtil.d("标题item:" + position);
            // Records the list position, ad rows included, of a row that shows a heading.
            mListView.mSwipeMenuAdapter.addTittleIndex(position);
        }
        String dateString = TimeUtils.getToDoDateString(mContext, item.getYear(), item.getMonth(), item.getDate());
        backlog_date_tv.setText(dateString);
        // Finished takes precedence over overdue: a finished overdue item is grey bbbbbb, an open
        // overdue item is red, and other items are grey 999999.
        backlog_date_tv.setTextColor(ContextCompat.getColor(mContext, item.isFinish() ? R.color.grey_bbbbbb : item.isHadOverTime() ? R.color.red : R.color.grey_999999));
        // The date is shown only for overdue or finished items.
        if (item.isHadOverTime() || item.isFinish()) {
            backlog_date_tv.setVisibility(View.VISIBLE);
        } else {
            backlog_date_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindAdViewData(EasyLVHolder holder, int position, NativeAd ad) {
        if (ad == null) return;
        if (LocalDataMgr.getInstance().IsVip) return;
        // Sends the show event at most once per adapter instance.
        if (!hadShowAd) {
            hadShowAd = true;
            FirebaseEventUtils.sendEvent("native_show_todo");
        }
        LinearLayout rootLL = holder.getView(R.id.root_ll);
        NativeAdView ad_layout = holder.getView(R.id.ad_layout);
        rootLL.setVisibility(View.GONE);
        ad_layout.setVisibility(View.VISIBLE);
        // Hides every child of the ad block after the first.
        for (int i = 0; i < ad_layout.getChildCount(); i++) {
            if (i != 0) {
                View childAt = ad_layout.getChildAt(i);
                if (childAt != null) {
                    childAt.setVisibility(View.GONE);
                }
            }
        }
        // The asset views are registered before setNativeAd, the order the ads library expects.
        ad_layout.setCallToActionView(holder.getView(R.id.ad_rl));
        ad_layout.setHeadlineView(holder.getView(R.id.ad_backlog_tittle_tv));
        ad_layout.setNativeAd(ad);

        holder.setText(R.id.ad_backlog_tittle_tv, ad.getHeadline());
        holder.setText(R.id.ad_backlog_date_tv, ad.getBody());
    }

    /**
     * Example: titles A, A, B give headings at positions 0 and 2 only; the first item always takes
     * its own title.
     */
    private String getItemTittle(int real_position, BacklogBean item) {
        String item_tittle = "";
        if (real_position == 0) {
            item_tittle = item.getDateTittle();
        } else {
            BacklogBean beforeBean = mList.get(real_position - 1);
            String dateTittle = beforeBean.getDateTittle();
            if (Objects.equals(dateTittle, item.getDateTittle())) {
                item_tittle = "";
            } else {
                item_tittle = item.getDateTittle();
            }
        }
        return item_tittle;
    }

    @Override
    public int getLayoutId(int position, BacklogBean s) {
        return R.layout.item_backlog;
    }
}
