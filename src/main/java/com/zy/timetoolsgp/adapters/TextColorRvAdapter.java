/*
 * Shows color swatches, one per color string, each drawn as a new rounded GradientDrawable with a
 * 12 dp radius filled with that color. The item at select_id gets a 1.5 dp theme_color stroke, an
 * unselected position 0 gets a 1.5 dp grey stroke, and other items get none. setSelect_id notifies
 * the old and new positions so only those two swatches redraw.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.DpiUtils;

import java.util.List;

public class TextColorRvAdapter extends EasyRVAdapter<String> {
    private int select_id = 0;

    public int getSelect_id() {
        return select_id;
    }

    /**
     * Moving from 0 to 4 rebinds 0, which falls back to its grey stroke, and 4, which takes the
     * theme stroke.
     */
    public void setSelect_id(int select_id) {
        int old_id = this.select_id;
        this.select_id = select_id;
        notifyItemChanged(old_id);
        notifyItemChanged(select_id);
    }

    public TextColorRvAdapter(Context context, List<String> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(EasyRVHolder easyRVHolder, int position, String s) {
        ImageView iv = easyRVHolder.getView(R.id.iv);
        // Background and image are cleared first because a recycled holder may still hold the
        // previous item's drawable.
        iv.setBackground(null);
        iv.setImageDrawable(null);
        // The selection test runs before the position 0 test, so a selected first swatch shows the
        // theme stroke, not the grey one.
        if (select_id == position) {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(DpiUtils.dipTopx(12));
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so every
            // list entry must be a valid color string.
            gd.setColor(Color.parseColor(s));
            gd.setStroke(DpiUtils.dipTopx(1.5f), ContextCompat.getColor(mContext, R.color.theme_color));
            iv.setImageDrawable(gd);
        } else if (position==0){
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(DpiUtils.dipTopx(12));
            gd.setColor(Color.parseColor(s));
            gd.setStroke(DpiUtils.dipTopx(1.5f), ContextCompat.getColor(mContext, R.color.grey_dadada));
            iv.setImageDrawable(gd);
        }else {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(DpiUtils.dipTopx(12));
            gd.setColor(Color.parseColor(s));
            iv.setImageDrawable(gd);
        }
    }
}
