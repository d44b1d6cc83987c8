/*
 * Shows font sample images in a RecyclerView and draws a black rounded stroke around the one at
 * select_id. setSelect_id stores the new position and notifies both the old and the new position,
 * so only those two items rebind and the stroke moves from one to the other. Every bind sets the
 * background, which matters because holders are recycled.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.util.LogUtil;

import java.util.List;

public class TTFRvAdapter extends EasyRVAdapter<TTFEntity.TTFBean> {

    private int select_id = 0;
    public int getSelect_id() {
        return select_id;
    }

    /**
     * Selecting 3 while 0 is selected rebinds item 0 with a white background and item 3 with the
     * stroke; selecting the current item notifies the same item twice.
     */
    public void setSelect_id(int select_id) {
        int old_id = this.select_id;
        this.select_id = select_id;
        notifyItemChanged(old_id);
        notifyItemChanged(select_id);
    }

    public TTFRvAdapter(Context context, List<TTFEntity.TTFBean> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(EasyRVHolder easyRVHolder, int position, TTFEntity.TTFBean ttfBean) {
        ImageView ttf = easyRVHolder.getView(R.id.ttf);
        LogUtil.i("字体样本:" + ttfBean.toString());
        // The literal text "R.mipmap.default_font" marks the built-in font and loads the bundled
        // drawable; any other value is handed to Glide as a string to load.
        if (ttfBean.getOff().equals("R.mipmap.default_font")){
            Glide.with(mContext).load(R.mipmap.default_font).into(ttf);
        }else {
            Glide.with(mContext).load(ttfBean.getOff()).into(ttf);
        }

        if (select_id==position){
            ttf.setBackgroundResource(R.drawable.shape_c15_str_black);
        }else {
            ttf.setBackgroundResource(R.color.white);
        }
    }
}
