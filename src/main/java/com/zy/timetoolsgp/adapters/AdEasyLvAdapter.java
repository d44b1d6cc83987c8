/*
 * Interleaves native ad rows with the data rows of a ListView adapter for users who are not VIP.
 * addAdItem polls on a Handler until there is data and an ad, then stores a slot position in
 * adIndexList and calls notifyDataSetChanged. The slot is paired by order with an ad in
 * mNativeAdList, and getCount adds one row per slot. getView asks checkIsAdItem about each
 * position, sends ad rows to bindAdViewData, and sends data rows to bindViewData after
 * getRealPosition removes the slots before them. Subclasses supply both bind methods and
 * getLayoutId, which receives -1 and null for an ad row.
 */
package com.zy.timetoolsgp.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetoolsgp.google.GoogleAdUtil;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AdEasyLvAdapter<T> extends EasyLVAdapter<T> {

    /**
     * Fetched ads; the ad at index i is shown at the slot stored at index i of adIndexList.
     */
    protected List<NativeAd> mNativeAdList = new ArrayList<>();
    /**
     * List positions that show an ad instead of a data row; getRealPosition needs them in
     * ascending order to count the slots before a row.
     */
    protected List<Integer> adIndexList = new ArrayList<>();
    /**
     * Set by subclasses once the first ad row is bound; BacklogRvAdapter uses it to send its show
     * event only once.
     */
    protected boolean hadShowAd = false;
    /**
     * Created in addAdItem on the calling thread's looper, so the adapter must be built and
     * refreshed on a thread with a looper, such as the main thread.
     */
    private Handler lHandler;
    /**
     * Lowest position an ad slot may take, kept non-negative.
     */
    private int adOffIndex = 0;

    public AdEasyLvAdapter(Context mContext, List<T> mlist, int adOffIndex, int... mLayoutId) {
        super(mContext, mlist, mLayoutId);
        setAdOffIndex(adOffIndex);
    }

    public void setAdOffIndex(int adOffIndex) {
        // Math.abs turns -1 into 1; the call also starts a new placement, which adds a slot beside
        // any already in adIndexList.
        this.adOffIndex = Math.abs(adOffIndex);
        addAdItem();
    }

    @Override
    public int getCount() {
        // An empty data list shows no rows at all, not even an ad slot placed earlier.
        if (mList == null || mList.isEmpty()) {
            return 0;
        }
        // Example: 5 data rows and one slot give 6 rows.
        return mList.size() + adIndexList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyLVHolder holder = null;
        T data = null;
        int layoutId = 0;
        int real_position = 0;
        // An ad row gets its layout from getLayoutId(-1, null) and keeps the raw position; a data
        // row uses its index in mList for both the layout choice and the holder.
        if (checkIsAdItem(position)) {
            LogUtil.d(getClass().getSimpleName() + " " + position + " 是广告位");
            NativeAd nativeAd = getAdItemData(position);
            layoutId = getLayoutId(-1, null);
            holder = EasyLVHolder.get(mContext, position, convertView, parent, layoutId, getImageLoader());
            bindAdViewData(holder, position, nativeAd);
        } else {
            LogUtil.d(getClass().getSimpleName() + " " + position + " 不是广告位");
            real_position = getRealPosition(position);
            data = getRealItemData(position);
            layoutId = getLayoutId(real_position, data);
            holder = EasyLVHolder.get(mContext, real_position, convertView, parent, layoutId, getImageLoader());
            bindViewData(holder, position, real_position, data);
        }
        return holder.getConvertView(layoutId);
    }

    public abstract void bindViewData(EasyLVHolder holder, int position, int real_position, T data);

    public abstract void bindAdViewData(EasyLVHolder holder, int position, NativeAd ad);

    public void refreshData() {
        // Only the slot positions are cleared; mNativeAdList keeps its ads, so the next placement
        // takes the first branch in addAdItem and reuses a fetched ad instead of requesting
        // another.
        if (!adIndexList.isEmpty()) {
            adIndexList.clear();
        }
        addAdItem();
        // Redraws at once with no ad; the ad row returns when the posted placement finishes.
        notifyDataSetChanged();
    }

    public T getRealItemData(int position) {
        if (mList == null || mList.isEmpty()) {
            return null;
        }
        int real_p = getRealPosition(position);
        // -1 means the position is an ad slot, which has no data row.
        if (real_p == -1) {
            return null;
        }
        return mList.get(real_p);
    }

    // Retries every second until the list has data and a native ad is available, then inserts an ad slot at a random position.
    private void addAdItem() {
        // VIP users get no slots, so getCount equals the data size.
        if (LocalDataMgr.getInstance().IsVip) {
            return;
        }
        if (lHandler != null) {
            // Cancels the polling of an earlier call so only one placement runs at a time.
            lHandler.removeCallbacksAndMessages(null);
        }
        lHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The polling ends with its screen, so the closed screen is not kept.
                if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
                    return;
                }
                if (mList.size() == 0) {
                    lHandler.postDelayed(this, 1000);
                    return;
                }
                // Example: size 5 and offset 1 with a random pick of 0 gives 1. An offset past the
                // rows puts the ad after the last row, e.g. size 1 and offset 2 gives 1.
                int adIndex = (int) (Math.random() * mList.size());
                adIndex = Math.min(mList.size() - 1, adIndex);
                adIndex = Math.min(mList.size(), Math.max(adOffIndex, adIndex));
                // More ads than slots means a fetched ad has no slot yet, as after refreshData; it
                // is reused without a new request.
                if (mNativeAdList.size() > adIndexList.size()) {
                    adIndexList.add(adIndex);
                } else {
                    NativeAd nativeAd = GoogleAdUtil.getInstance().getNativeAd();
                    // With no ad ready, no slot is added and the check below retries after one
                    // second.
                    if (nativeAd != null) {
                        mNativeAdList.add(nativeAd);
                        adIndexList.add(adIndex);
                    }
                }
                if (adIndexList.isEmpty()) {
                    lHandler.postDelayed(this, 1000);
                    return;
                }
                // Reached only once a slot exists; this redraws the list with the ad row.
                notifyDataSetChanged();
            }
        };
        lHandler.post(runnable);
    }

    /**
     * Linear scan of adIndexList; each Integer is unboxed before the comparison.
     */
    protected boolean checkIsAdItem(int position) {
        boolean isAdItem = false;
        if (!adIndexList.isEmpty()) {
            for (int i = 0; i < adIndexList.size(); i++) {
                if (adIndexList.get(i) == position) {
                    isAdItem = true;
                    break;
                }
            }
        }
        return isAdItem;
    }

    protected NativeAd getAdItemData(int position) {
        NativeAd data = null;
        if (!adIndexList.isEmpty()) {
            for (int i = 0; i < adIndexList.size(); i++) {
                if (adIndexList.get(i) == position) {
                    // Yields null when no ad sits at the same index as the slot, and
                    // bindAdViewData then receives null.
                    if (mNativeAdList != null && !mNativeAdList.isEmpty() && i < mNativeAdList.size())
                        data = mNativeAdList.get(i);
                    break;
                }
            }
        }
        return data;
    }

    // Maps a list position to its index in mList, skipping ad slots; returns -1 for an ad slot.
    public int getRealPosition(int position) {
        if (checkIsAdItem(position)) {
            return -1;
        }
        // The first slot past position gives i, the number of slots before it; if no slot is past
        // it, every slot is before it. Example: slot at 1, position 3: none exceeds 3, so 3 - 1 =
        // 2; position 0 is below slot 1 with i = 0 and stays 0.
        int real_position = position;
        if (adIndexList != null && !adIndexList.isEmpty()) {
            boolean is_the_ad = false;
            for (int i = 0; i < adIndexList.size(); i++) {
                if (position < adIndexList.get(i)) {
                    is_the_ad = true;
                    real_position = real_position - i;
                    break;
                }
            }
            if (!is_the_ad) {
                real_position = real_position - adIndexList.size();
            }
        }
        // Clamped to 0 through size - 1, so a stale position still maps to a valid index of a
        // non-empty list.
        real_position = Math.max(0, real_position);
        if (mList == null || mList.isEmpty()) {
            return real_position;
        }
        real_position = Math.min(mList.size() - 1, real_position);
        return real_position;
    }

    /**
     * Left empty because getView here binds through bindViewData and bindAdViewData and never
     * calls it.
     */
    @Override
    public void convert(EasyLVHolder holder, int position, T item) {
    }
}
