// Stand-in for the unserved itemdecorations library: the base of LinearLayoutDivider and GridLayoutDivider.
package com.sheldonchen.itemdecorations.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Offsets each child by {@link #offsets} and fills those gaps with one colour. */
abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();

    DividerDecoration(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /** The gaps around {@code child}: what getItemOffsets reserves and onDraw fills. */
    abstract void offsets(Rect outRect, View child, RecyclerView parent);

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                     @NonNull RecyclerView.State state) {
        offsets(outRect, view, parent);
    }

    /** Draws, for every child, the strips given by {@link #offsets} outside its margins. */
    @Override
    public final void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            offsets(offsets, child, parent);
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
