// Stand-in for the unserved itemdecorations library: only the members this app calls.
package com.sheldonchen.itemdecorations.decorations;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dividers of a grid: {@code dividerThickness} between two rows, {@code sideDividerThickness}
 * between two columns, no gap on the outer edges (the view's padding is for that) except,
 * when asked, one under the last row. Gaps are filled with the divider colour (transparent by
 * default). Column gaps are shared so every cell keeps the same width. For a horizontal grid,
 * "row" and "column" swap.
 */
public class GridLayoutDivider extends DividerDecoration {

    private final int thickness;
    private final int sideThickness;
    private final boolean bottomEdge;

    private GridLayoutDivider(Builder builder) {
        super(builder.color);
        this.thickness = builder.thickness;
        this.sideThickness = builder.sideThickness;
        this.bottomEdge = builder.bottomEdge;
    }

    @Override
    void offsets(Rect outRect, View view, RecyclerView parent) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int group;
        int lastGroup;
        boolean horizontal = false;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            group = lookup.getSpanGroupIndex(position, spanCount);
            lastGroup = lookup.getSpanGroupIndex(itemCount - 1, spanCount);
            horizontal = grid.getOrientation() == RecyclerView.HORIZONTAL;
        } else {
            group = position;
            lastGroup = itemCount - 1;
        }
        // Share the gaps between columns: column i takes i*g/n before it and g-(i+1)*g/n after.
        int before = spanIndex * sideThickness / spanCount;
        int after = sideThickness - (spanIndex + spanSize) * sideThickness / spanCount;
        int above = group > 0 ? thickness : 0;
        int below = group == lastGroup && bottomEdge ? thickness : 0;
        if (horizontal) {
            outRect.set(above, before, below, after);
        } else {
            outRect.set(before, above, after, below);
        }
    }

    public static class Builder {
        private int thickness;
        private int sideThickness;
        private int color = Color.TRANSPARENT;
        private boolean bottomEdge;

        /** Gap between two rows, in pixels. */
        public Builder setDividerThickness(int px) {
            this.thickness = px;
            return this;
        }

        /** Gap between two columns, in pixels. */
        public Builder setSideDividerThickness(int px) {
            this.sideThickness = px;
            return this;
        }

        /** ARGB colour the gaps are filled with. */
        public Builder setDividerColor(int color) {
            this.color = color;
            return this;
        }

        /** Whether the last row also gets a divider below it. */
        public Builder drawBottomEdgeDivider(boolean draw) {
            this.bottomEdge = draw;
            return this;
        }

        /** Adds the divider to {@code recyclerView}. */
        public GridLayoutDivider apply(RecyclerView recyclerView) {
            GridLayoutDivider divider = new GridLayoutDivider(this);
            recyclerView.addItemDecoration(divider);
            return divider;
        }
    }
}
