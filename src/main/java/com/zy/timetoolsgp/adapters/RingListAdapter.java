/*
 * Lists ring names and shows a check mark on the row whose position equals choice_id. Views are
 * inflated only when the list supplies no recycled row, and the two child views are cached in a
 * ViewHolder stored as the row's tag. Changing choice_id does not redraw the list by itself.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetoolsgp.R;

import java.util.List;

public class RingListAdapter extends ArrayAdapter<String> {
    /**
     * Row position that shows the check mark; it starts at 0, so the first row is checked until it
     * is changed.
     */
    public int choice_id = 0;

    public RingListAdapter(Context context, List<String> objects) {
        super(context, R.layout.list_ring_item, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // inflate with attachToRoot false takes layout params from parent without adding the row
        // to it; the list adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_ring_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ringNameTv = convertView.findViewById(R.id.ring_name_tv);
            viewHolder.gouIv = convertView.findViewById(R.id.gou_iv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so no findViewById calls are
            // needed.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 给控件赋值
        String item = getItem(position);
        viewHolder.ringNameTv.setText(item);
        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned on every
        // row.
        viewHolder.gouIv.setVisibility(choice_id != position ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView ringNameTv;
        ImageView gouIv;
    }

}
