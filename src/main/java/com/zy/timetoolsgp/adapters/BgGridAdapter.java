/*
 * Fills a RecyclerView grid with square, rounded background thumbnails, with an add tile first.
 * onBindData sizes each cell from itemWidth and loads either the add icon or the item's small
 * image through Glide. It outlines the cell whose position equals selectId.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.views.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

public class BgGridAdapter extends EasyRVAdapter<DetailBgBean.DataBean> {
    private int itemWidth;

    /**
     * Adapter position of the outlined cell; it starts at 0, the add tile, and setting it does not
     * refresh the list, so the caller must notify.
     */
    private int selectId = 0;

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    public BgGridAdapter(Context mContext, int itemWidth, List<DetailBgBean.DataBean> mlist, int... mLayoutId) {
        super(mContext, mlist, mLayoutId);
        this.itemWidth = itemWidth;
    }

    public void setBooleans(ArrayList<Boolean> booleans) {
        mBooleans = booleans;
    }

    private List<Boolean> mBooleans;

    @Override
    protected void onBindData(EasyRVHolder holder, int position, DetailBgBean.DataBean item) {
        RelativeLayout item_root = holder.getView(R.id.item_root);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: an itemWidth of 300 px, less 2 dp of 6 px at density 3, gives a 294 px square.
        layoutParams.width = itemWidth - DpiUtils.dipTopx(2);
        layoutParams.height = itemWidth - DpiUtils.dipTopx(2);
        item_root.setLayoutParams(layoutParams);
        ImageView pic_iv = holder.getView(R.id.pic);
        holder.getView(R.id.video_iv).setVisibility(View.GONE);

        // The item at position 0 is never read; its cell always shows the add icon.
        if (position == 0) {
            RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(mContext, DpiUtils.dipTopx(15));
            // All four corners are rounded at 15 dp after the center crop.
            roundedCornersTransform.setNeedCorner(true, true, true, true);
            RequestOptions requestOptions1 = new RequestOptions().transform(new CenterCrop(), roundedCornersTransform);
            Glide.with(mContext).load(R.mipmap.default_add_2).centerCrop().apply(requestOptions1).into(pic_iv);
        } else {
            RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(mContext, DpiUtils.dipTopx(15));
            roundedCornersTransform.setNeedCorner(true, true, true, true);
            RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), roundedCornersTransform);
            Glide.with(mContext).load(item.getLittle()).centerCrop().apply(requestOptions).into(pic_iv);
        }
        // Unselected cells get a plain white background, so a recycled cell drops the outline.
        if (selectId == position) {
            item_root.setBackgroundResource(R.drawable.shape_c15_str_blue);
        } else {
            item_root.setBackgroundResource(R.color.white);
        }
    }
}
