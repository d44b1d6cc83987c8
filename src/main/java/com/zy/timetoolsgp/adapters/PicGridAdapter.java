/*
 * Backs a grid of square picture cells in which positions 0 and 1 are fixed entries (a
 * pick-picture image and a system-default image) and data items start at position 2. Every cell
 * gets a selected or unselected stroke by comparing its position with selectId. Data cells show
 * the video_iv marker unless LocalDataMgr reports IsVip or the item's flag in mBooleans is true.
 * setBooleans only swaps the flag list, so the grid shows the new flags on its next rebind.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.manager.LocalDataMgr;

import java.util.ArrayList;

public class PicGridAdapter extends ArrayAdapter<Integer> {
    private int itemWidth = 0;
    /**
     * Adapter position of the highlighted cell, not a data index: 1 highlights the system-default
     * cell, and data item k sits at position k + 2.
     */
    public int selectId = 1;
    /**
     * Drawable resource ids for the data cells; its size plus the two fixed entries gives
     * getCount.
     */
    private ArrayList<Integer> mPicIds;
    /**
     * One flag per data item, indexed by position - 2; a true flag hides video_iv for that item.
     */
    private ArrayList<Boolean> mBooleans;

    public PicGridAdapter(Context context, ArrayList<Integer> objects, ArrayList<Boolean> booleans, int itemWidth) {
        super(context, 0, objects);
        this.mPicIds = objects;
        this.mBooleans = booleans;
        this.itemWidth = itemWidth;
    }

    public void setBooleans(ArrayList<Boolean> booleans) {
        this.mBooleans = booleans;
    }

    // Two fixed entries (pick picture, system default) precede the data items
    @Override
    public int getCount() {
        return mPicIds.size() + 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh item is inflated on every call and convertView is never reused, so no state
        // carries over from a previous cell.
        View item = View.inflate(getContext(), R.layout.grid_pic_item, null);
        ImageView pic = item.findViewById(R.id.pic);
        // The WRAP_CONTENT values are replaced just below; both sides become itemWidth, which
        // makes the picture square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        pic.setLayoutParams(layoutParams);

        if (position == selectId)
            pic.setBackgroundResource(R.drawable.pic_select_stroke);
        else
            pic.setBackgroundResource(R.drawable.pic_unselect_stroke);

        if (position == 0){
            item.findViewById(R.id.video_iv).setVisibility(View.GONE);
            pic.setImageResource(R.mipmap.choice_pic);
        }
        else if (position == 1){
            item.findViewById(R.id.video_iv).setVisibility(View.GONE);
            pic.setImageResource(R.mipmap.system_default);
        }
        else {
            // For position 5 this reads flag 3 and drawable getItem(3); the list must have at
            // least as many flags as there are pictures.
            item.findViewById(R.id.video_iv).setVisibility(LocalDataMgr.getInstance().IsVip || mBooleans.get(position - 2) ? View.GONE : View.VISIBLE);
            pic.setImageResource(getItem(position - 2));
        }

        return item;
    }
}
