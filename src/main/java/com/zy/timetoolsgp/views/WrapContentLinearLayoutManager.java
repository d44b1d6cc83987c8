/*
 * Lays out children exactly as LinearLayoutManager does, except that an IndexOutOfBoundsException
 * from that pass is logged with its message and the pass is abandoned instead of thrown.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.util.LogUtil;

/**
 * LinearLayoutManager that survives a layout pass run against an adapter whose data changed
 * without a matching notify call: RecyclerView then throws IndexOutOfBoundsException
 * ("Inconsistency detected"), which is logged and dropped; the next notify lays the list out
 * again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other error from the layout pass still
        // propagates, and a caught one leaves whatever the interrupted pass had done so far.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("WrapContentLinearLayoutManager: " + e.getMessage());
        }
    }
}
