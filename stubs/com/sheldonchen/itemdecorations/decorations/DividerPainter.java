// Stand-in for the unserved itemdecorations library: helper of LinearLayoutDivider and GridLayoutDivider.
package com.sheldonchen.itemdecorations.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Fills the gaps a decoration leaves around each child with one colour. */
final class DividerPainter {

    interface Offsets {
        void get(Rect outRect, View child, RecyclerView parent);
    }

    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();

    DividerPainter(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Draws, for every child, the strips given by {@code source} outside its margins. */
    void draw(Canvas canvas, RecyclerView parent, Offsets source) {
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            source.get(offsets, child, parent);
            if (offsets.left == 0 && offsets.top == 0 && offsets.right == 0 && offsets.bottom == 0) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int left = child.getLeft() - lp.leftMargin + tx;
            int top = child.getTop() - lp.topMargin + ty;
            int right = child.getRight() + lp.rightMargin + tx;
            int bottom = child.getBottom() + lp.bottomMargin + ty;
            int outerLeft = left - offsets.left;
            int outerRight = right + offsets.right;
            if (offsets.top > 0) {
                canvas.drawRect(outerLeft, top - offsets.top, outerRight, top, paint);
            }
            if (offsets.bottom > 0) {
                canvas.drawRect(outerLeft, bottom, outerRight, bottom + offsets.bottom, paint);
            }
            if (offsets.left > 0) {
                canvas.drawRect(outerLeft, top, left, bottom, paint);
            }
            if (offsets.right > 0) {
                canvas.drawRect(right, top, outerRight, bottom, paint);
            }
        }
    }
}
