/*
 * Shows widget background choices as square cells of itemWidth in a RecyclerView. Position 0 is an
 * add tile with the default_add_2 image. Other positions load their drawable id through Glide,
 * center-cropped with 15 dp rounded corners. The cell at select_id gets a blue stroke, except
 * position 0, which never does. setSelect_id only stores the value, so the highlight moves on the
 * next rebind.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.DpiUtils;

import java.util.List;

public class WidgetBgRvAdapter extends EasyRVAdapter<Integer> {
    private int itemWidth = 0;
    /**
     * Adapter position of the highlighted background; the default 0 points at the add tile, so
     * nothing is highlighted until it changes.
     */
    int select_id = 0;

    public WidgetBgRvAdapter(Context context, List<Integer> list, int itemWidth) {
        super(context, list, R.layout.item_widget_model);
        this.itemWidth = itemWidth;
    }

    public void setSelect_id(int select_id) {
        this.select_id = select_id;
    }

    @Override
    protected void onBindData(EasyRVHolder easyRVHolder, int position, Integer picId) {
        FrameLayout item_root_view = easyRVHolder.getView(R.id.item_root_view);
        // The root's existing layout params are changed in place, so the root must already have
        // params from inflation.
        ViewGroup.LayoutParams layoutParams = item_root_view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        item_root_view.setLayoutParams(layoutParams);

        ImageView iv = easyRVHolder.getView(R.id.iv);

        // Position 0's picId is ignored; the add image is always shown there.
        if (position==0){
            iv.setImageResource(R.mipmap.default_add_2);
            item_root_view.setBackgroundResource(0);
        }else {
            Glide.with(mContext).load(picId).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(15)))).into(iv);
        }
        // With select_id 3 only cell 3 gets the blue stroke; every other cell has its background
        // cleared, which resets recycled holders.
        if (select_id==position&&position!=0){
            item_root_view.setBackgroundResource(R.drawable.shape_c15_str_blue);
        }else {
            item_root_view.setBackgroundResource(0);
        }
    }
}
