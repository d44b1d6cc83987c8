/*
 * Supplies a GridView of background thumbnails preceded by an add cell. getCount adds one to the
 * data size, and getView maps each position p above 0 to data index p - 1, so select_id counts the
 * add cell too. Each cell is inflated once, and its ViewHolder is kept in the view tag for reuse.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.util.DpiUtils;

import java.util.List;

public class BgGridViewAdapter extends ArrayAdapter<DetailBgBean.DataBean> {
    private List<DetailBgBean.DataBean> mDataBeans;

    public BgGridViewAdapter(Context context, List<DetailBgBean.DataBean> bgBeans) {
        // ArrayAdapter gets resource 0 and no items because getCount and getView are overridden
        // and read mDataBeans directly.
        super(context, 0);
        this.mDataBeans = bgBeans;
    }

    @Override
    public int getCount() {
        // The extra row is the add cell at position 0.
        return mDataBeans.size() + 1;
    }

    /**
     * Grid position of the selected background; 0 is the add cell, so the selected bean is at data
     * index select_id - 1.
     */
    public int select_id = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_bg_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.bgIv = convertView.findViewById(R.id.bg_iv);
            viewHolder.selectIv = convertView.findViewById(R.id.select_iv);
            viewHolder.videoIv = convertView.findViewById(R.id.ad_iv);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.bgIv.getLayoutParams();
            // Example: a 1080 px screen less 60 dp, which is 180 px at density 3, leaves 900 px,
            // giving cells 300 px wide and 428 px tall after truncation.
            params.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 3;
            params.height = (int) ((DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 21f * 10);
            viewHolder.bgIv.setLayoutParams(params);
            // The select overlay shares the same params object, so it takes the thumbnail's exact
            // size.
            viewHolder.selectIv.setLayoutParams(params);
            viewHolder.videoIv.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            // A thumbnail still loading into this recycled cell would cover the add icon.
            Glide.with(getContext()).clear(viewHolder.bgIv);
            viewHolder.bgIv.setImageResource(R.mipmap.add_detail_bg);
            viewHolder.bgIv.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.bgIv.setBackgroundResource(R.drawable.detail_bg_bg);
            viewHolder.selectIv.setVisibility(View.INVISIBLE);
            viewHolder.videoIv.setVisibility(View.INVISIBLE);
        } else {
            int dipTopx = DpiUtils.dipTopx(1);
            viewHolder.bgIv.setPadding(dipTopx, dipTopx, dipTopx, dipTopx);
            viewHolder.selectIv.setBackgroundResource(R.drawable.detail_bg_bg2);
            // Position 1 reads the first bean.
            DetailBgBean.DataBean dataBean = mDataBeans.get(position - 1);
            Glide.with(getContext()).load(dataBean.getLittle()).centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(viewHolder.bgIv);
            // Clears the add cell's background, which a recycled view may still carry.
            viewHolder.bgIv.setBackground(null);
            if (select_id == position) {
                viewHolder.selectIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView bgIv;
        ImageView selectIv;
        ImageView videoIv;
    }
}
