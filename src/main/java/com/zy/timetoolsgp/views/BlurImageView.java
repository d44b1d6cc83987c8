/*
 * Draws its image normally and then paints a red rectangle, softened by a blur mask filter, over
 * its whole measured area. onMeasure stores the size it picks in mWidth and mHeight, and onDraw
 * uses those fields as the rectangle's bounds, so drawing relies on measurement having run first.
 * The view switches itself to a software layer while drawing so the blur mask filter is rendered.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurImageView extends AppCompatImageView {

    private float mWidth;
    private float mHeight = 0;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // The given width is taken under EXACTLY or AT_MOST; under UNSPECIFIED the width is 0.
        mWidth = (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) ? widthSpecSize : 0;
        // Only EXACTLY uses the given height; otherwise it is a fixed 15 dp, e.g. density 2.0
        // gives 15 * 2 + 0.5 = 30.5, cast to 30 below.
        mHeight = (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) ? dipToPx(15) : heightSpecSize;

        setMeasuredDimension((int)mWidth, (int)mHeight);
    }

    private float dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 away from zero makes the later cast to int round to the nearest pixel instead
        // of truncating.
        return dip * density + (dip >= 0 ? 1 : -1) * 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Blur radius is 50 px with NORMAL blur.
        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));

        canvas.drawRect(0, 0, mWidth, mHeight, paint);
    }

}
