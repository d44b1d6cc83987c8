/*
 * A RecyclerView whose height is capped in every measure pass: the parent's height spec is
 * replaced by an AT_MOST limit of maxHeight, or a practically unbounded limit when maxHeight is 0.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可以设置最大高度
 */
public class ScrollRecycleView extends RecyclerView {
    public ScrollRecycleView (@NonNull Context context) {
        super(context);
    }

    public ScrollRecycleView (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public ScrollRecycleView (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout constructor turns off overscroll too, as views inflated from XML use it.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 0 means no cap; a nonzero value is a pixel height, as MeasureSpec sizes are.
     */
    private int maxHeight = 0;

    /**
     * Takes effect on the next measure pass; this setter does not request one.
     */
    public void setMaxHeight (int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure (int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 fits MeasureSpec's 30-bit size field, so the no-cap case stays a
        // valid AT_MOST bound; the incoming height spec is always discarded.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight == 0 ? Integer.MAX_VALUE >> 2 : maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
