/*
 * Binds each ClassifyBean to one RecyclerView row: its name, its event count, and an icon loaded
 * by Glide with 5 dp rounded corners. The layout ids are passed unchanged to EasyRVAdapter, which
 * calls onBindData for each row.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ResourceUtil;

import java.util.List;

/**
 * 分类栏左边RecyclerView适配器
 */

public class LeftClassifyRvAdapter extends EasyRVAdapter<ClassifyBean> {


    public LeftClassifyRvAdapter(Context context, List<ClassifyBean> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(EasyRVHolder easyRVHolder, int position, ClassifyBean classifyBean) {
        // The count is turned into a String so it is shown as text.
        easyRVHolder.setText(R.id.classify_name, classifyBean.getName());
        easyRVHolder.setText(R.id.classify_event_number, String.valueOf(classifyBean.getDjs_number()));
        ImageView imageView = easyRVHolder.getView(R.id.classify_iv);

        //设置图片
        if (classifyBean.getClassify_ico_path().contains("R.mipmap")) {
            //使用的系统自带图片
            int resource_id = ResourceUtil.getMipmapId(mContext, classifyBean.getClassify_ico_path());

            // A path that contains "R.mipmap" is resolved by ResourceUtil to a bundled resource
            // id; any other path is given to Glide as it is. Both branches apply the same corner
            // radius, converted to px.
            Glide.with(mContext)
                    .load(resource_id)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(5))))
                    .into(imageView);
        } else {
            //用户自定义的图片
            Glide.with(mContext)
                    .load(classifyBean.getClassify_ico_path())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(5))))
                    .into(imageView);
        }

    }
}
