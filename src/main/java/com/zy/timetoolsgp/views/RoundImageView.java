/*
 * Clips everything the view draws to a rounded rectangle with a fixed radius. onSizeChanged
 * rebuilds the clip path whenever the size changes, and draw wraps the whole default drawing in
 * that clip, so the path always matches the last size the view was given.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose content (image and background drawable alike) is clipped to a rectangle with
 * rounded corners.
 */
public class RoundImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 15f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is converted to pixels once, for example 15 dp becomes 30 px at density 2;
        // there is no setter, so it stays fixed for the life of the view.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        // The path is reset first, because otherwise each resize would add another rectangle to it
        // and the clip would become the union of old and new sizes.
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the first size change the path is empty, and clipping to it would hide
        // everything, so a zero-sized view draws without the clip.
        if (getWidth() == 0 || getHeight() == 0) {
            super.draw(canvas);
            return;
        }
        // Overriding draw rather than onDraw puts the background drawable inside the clip too, and
        // restoreToCount returns the canvas to exactly the state it had before the clip.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
