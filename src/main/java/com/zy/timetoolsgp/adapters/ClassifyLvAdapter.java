/*
 * Binds each category's name, event count and rounded icon into a ListView row.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ResourceUtil;

import java.util.List;

public class ClassifyLvAdapter extends EasyLVAdapter<ClassifyBean> {
    public ClassifyLvAdapter(Context mContext, List<ClassifyBean> mlist, int... mLayoutId) {
        super(mContext, mlist, mLayoutId);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, ClassifyBean s) {
        holder.setText(R.id.classify_name, s.getName());
        holder.setText(R.id.classify_event_number, String.valueOf(s.getDjs_number()));
        ImageView classify_iv = holder.getView(R.id.classify_iv);
        String path = s.getClassify_ico_path();
        // A path containing R.mipmap names a bundled image and is resolved to a resource id by
        // ResourceUtil; any other path goes to Glide unchanged. Both cases get 5 dp corners.
        if (path.contains("R.mipmap")) {
            Glide.with(mContext).load(ResourceUtil.getMipmapId(mContext, path)).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(5)))).into(classify_iv);
        } else {
            Glide.with(mContext).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(5)))).into(classify_iv);
        }
    }
}
