// Stand-in for the unserved itemdecorations library: only the members this app calls.
package com.sheldonchen.itemdecorations.decorations;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the items of a linear list: a gap of the given thickness after every item
 * but the last, filled with the divider colour (transparent by default, i.e. plain spacing).
 * The orientation is the layout manager's unless set on the builder.
 */
public class LinearLayoutDivider extends DividerDecoration {

    private static final int ORIENTATION_FROM_LAYOUT = -1;

    private final int orientation;
    private final int thickness;

    private LinearLayoutDivider(Builder builder) {
        super(builder.color);
        this.orientation = builder.orientation;
        this.thickness = builder.thickness;
    }

    @Override
    void offsets(Rect outRect, View view, RecyclerView parent) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int orient = orientation;
        boolean reverse = false;
        if (lm instanceof LinearLayoutManager) {
            if (orient == ORIENTATION_FROM_LAYOUT) {
                orient = ((LinearLayoutManager) lm).getOrientation();
            }
            reverse = ((LinearLayoutManager) lm).getReverseLayout();
        }
        if (orient == RecyclerView.HORIZONTAL) {
            if (reverse) {
                outRect.left = thickness;
            } else {
                outRect.right = thickness;
            }
        } else if (reverse) {
            outRect.top = thickness;
        } else {
            outRect.bottom = thickness;
        }
    }

    public static class Builder {
        private int orientation = ORIENTATION_FROM_LAYOUT;
        private int thickness;
        private int color = Color.TRANSPARENT;

        /** {@link RecyclerView#HORIZONTAL} or {@link RecyclerView#VERTICAL}. */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /** Gap between two items, in pixels. */
        public Builder setDividerThickness(int px) {
            this.thickness = px;
            return this;
        }

        /** ARGB colour the gap is filled with. */
        public Builder setDividerColor(int color) {
            this.color = color;
            return this;
        }

        /** Adds the divider to {@code recyclerView}. */
        public LinearLayoutDivider apply(RecyclerView recyclerView) {
            LinearLayoutDivider divider = new LinearLayoutDivider(this);
            recyclerView.addItemDecoration(divider);
            return divider;
        }
    }
}
