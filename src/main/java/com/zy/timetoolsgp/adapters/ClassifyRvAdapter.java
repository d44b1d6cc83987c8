/*
 * Shows category names in a RecyclerView and marks the one at selector_id as selected.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.widget.TextView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.ClassifyBean;

import java.util.List;

public class ClassifyRvAdapter extends EasyRVAdapter<ClassifyBean> {

    public ClassifyRvAdapter(Context context, List<ClassifyBean> datas, int... mLayoutId) {
        super(context, datas, mLayoutId);
    }

    /**
     * -1 selects nothing; setSelector_id does not refresh, so the caller must notify.
     */
    private int selector_id = -1;

    @Override
    protected void onBindData(EasyRVHolder holder, int position, ClassifyBean classifyBean) {
        TextView classify_tv = holder.getView(R.id.classify_tv);
        classify_tv.setText(classifyBean.getName());
        // Position 0 is never shown selected, even when selector_id is 0.
        if (position == 0) {
            classify_tv.setSelected(false);
        } else {
            classify_tv.setSelected(position == selector_id);
        }
    }

    public void setSelector_id(int selector_id) {
        this.selector_id = selector_id;
    }
}
