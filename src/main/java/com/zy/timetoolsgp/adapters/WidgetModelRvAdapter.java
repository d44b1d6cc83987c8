/*
 * Fills the template grid: each cell is a square preview image, and the cell whose position equals
 * select_id gets a blue border. The owner sets select_id and must request a redraw for the change
 * to show.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.WidgetModelBean;

import java.util.List;

/**
 * @Description: 模板列表适配器
 */
public class WidgetModelRvAdapter extends EasyRVAdapter<WidgetModelBean> {
    /**
     * List position with the border; the default 0 highlights the first item, and -1 or any absent
     * position highlights none.
     */
    int select_id = 0;
    /**
     * Side length in pixels applied to both dimensions of each cell.
     */
    int item_width = 0;

    public WidgetModelRvAdapter(Context context, List<WidgetModelBean> data, int item_width) {
        super(context, data, R.layout.item_widget_model);
        this.item_width = item_width;
    }

    /**
     * 设置当前选中item的id
     *
     * @param select_id
     */
    public void setSelect_id(int select_id) {
        // Only stores the value; the caller must call notifyDataSetChanged for it to show.
        this.select_id = select_id;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, WidgetModelBean item) {
        FrameLayout item_root_view = holder.getView(R.id.item_root_view);
        ViewGroup.LayoutParams layoutParams = item_root_view.getLayoutParams();
        // Width and height are both set to item_width so every cell is square.
        layoutParams.width = item_width;
        layoutParams.height = item_width;
        item_root_view.setLayoutParams(layoutParams);

        ImageView iv = holder.getView(R.id.iv);
        iv.setImageResource(item.getDemo_pic_id());


        if (select_id == position) {
            item_root_view.setBackgroundResource(R.drawable.shape_c7h_str_blue);
        } else {
            // Clearing the background is needed because recycled holders may still carry the
            // border from another position.
            item_root_view.setBackgroundResource(0);
        }
    }
}
