/*
 * Lists background music names, with a pause icon on the chosen row and a play icon on the others.
 * A lock is shown on tracks a non-VIP user has not unlocked.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;

import java.util.List;

public class BgmRvAdapter extends EasyRVAdapter<String> {
    public BgmRvAdapter(Context mContext, List<String> mlist) {
        super(mContext, mlist, R.layout.item_bgm);
    }

    /**
     * Row that shows the pause icon; the setter does not refresh the list.
     */
    public int choice_id = 0;

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, String item) {
        holder.setText(R.id.name, item);
        if (choice_id == position) {
            holder.setImageResource(R.id.play, R.mipmap.icon_pause);
        } else {
            holder.setImageResource(R.id.play, R.mipmap.icon_play);
        }
        if (LocalDataMgr.getInstance().IsVip) {
            holder.setVisible(R.id.lock, false);
        } else {
            if (position == 0) {
                holder.setVisible(R.id.lock, false);
            } else {
                // The unlock flags begin at row 1, since row 0 is always free; for example, row 3
                // reads flag 2 and shows the lock when that flag is false.
                holder.setVisible(R.id.lock, !NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().getIsUnClock().get(position - 1));
            }
        }
    }
}
