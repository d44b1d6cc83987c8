/*
 * Draws a background circle and a sweep-gradient arc whose length follows currentPro against
 * maxPro. Construction reads sizes and colours from styled attributes, converts the stroke width
 * to pixels and builds both paints. onMeasure stores mWidth and mHeight, which onDraw uses for the
 * circle, the cached arc rectangle and the gradient centre. Clearing the paint's shader, as
 * onSizeChanged and the colour setters do, makes the next onDraw rebuild the gradient. Only
 * setCurrentPro and setBackgroundColor call invalidate; the other setters take effect at the next
 * redraw.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.R;

/**
 * Ring progress view: a full circle in backgroundColor with a gradient arc over it. The arc sweeps
 * maxAngle * currentPro / maxPro degrees.
 */
public class RoundProgressView extends View {
    //画笔
    private Paint mPaint, mBgPaint;
    private float maxPro = 1, currentPro = 0;
    private int backgroundColor, startColor, endColor;
    private float mWidth, strokeWidth = 5;

    // 最大角度
    private int maxAngle;

    // 自定义控件尺寸
    private float mHeight = 0.0f;

    // 起始位置
    private float startAngle = -90.0F;

    // 是否顺时针
    private boolean isClockwise = false;

    private float strokeWidthPx = 0.0f;

    private RectF arcRect;


    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 350 degree maximum leaves a 10 degree gap, which onDraw centres on startAngle.
        maxAngle = 350;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        backgroundColor = ContextCompat.getColor(context, R.color.white);
        startColor = ContextCompat.getColor(context, R.color.pro_start_color);
        endColor = ContextCompat.getColor(context, R.color.pro_end_color);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        maxPro = ta.getFloat(R.styleable.RoundProgressView_pro_max, 1);
        currentPro = ta.getFloat(R.styleable.RoundProgressView_pro_progress, 0);
        strokeWidth = ta.getDimension(R.styleable.RoundProgressView_pro_stroke_width, 5);
        backgroundColor = ta.getColor(R.styleable.RoundProgressView_pro_bg_color, ContextCompat.getColor(context, R.color.white));
        startColor = ta.getColor(R.styleable.RoundProgressView_pro_ring_color, ContextCompat.getColor(context, R.color.pro_start_color));
        endColor = ta.getColor(R.styleable.RoundProgressView_pro_end_color, ContextCompat.getColor(context, R.color.pro_end_color));
        ta.recycle();
        strokeWidthPx = dipToPx(strokeWidth);
        initPaint();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An unspecified width gives 0, so the ring only has size under an exact or at-most width.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {// exact / wrap_content
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }

        // Height falls back to 15dp unless it is exact, so under wrap_content the view is 15dp
        // tall whatever its width.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {// wrap_content / unspecified
            mHeight = dipToPx(15);
        } else {
            mHeight = heightSpecSize;
        }
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new arc rectangle and gradient centre on the next draw; a re-measure
        // to the same size keeps them.
        arcRect = null;
        mPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the width alone: a width of 200px and a strokeWidthPx of 10 give a
        // radius of 95 around (100, mHeight/2).
        float outRadius = (mWidth - strokeWidthPx) / 2;
        canvas.drawCircle(mWidth / 2, mHeight / 2, outRadius, mBgPaint);

        if (arcRect == null) {
            // Inset by half the stroke on each side: 200 by 200 with a stroke of 10 gives (5, 5,
            // 195, 195).
            arcRect = new RectF(strokeWidthPx / 2, strokeWidthPx / 2, mWidth - strokeWidthPx / 2, mHeight - strokeWidthPx / 2);
        }

        // The gradient is built once, and again after a new size or colour.
        Shader shaderReference = mPaint.getShader();
        if (shaderReference == null) {
            int[] colorArray = {startColor, endColor};
            //绘制渐变色圆环
            Shader shader = new SweepGradient(mWidth / 2, mHeight / 2, colorArray, null);
            Matrix matrix = new Matrix();
            // A SweepGradient starts at 3 o'clock. Rotating it by startAngle (-90 by default)
            // moves the colour seam to 12 o'clock.
            matrix.setRotate(startAngle, mWidth / 2, mHeight / 2);
            shader.setLocalMatrix(matrix);
            //设置mPaint的Shader对象。
            mPaint.setShader(shader);
        }
        // For example, currentPro 0.5 of maxPro 1 with maxAngle 350 gives 175 degrees.
        float angle = maxAngle * (currentPro / maxPro);
        // Moves the start half the gap along the sweep direction, so a full arc leaves its gap
        // centred on this.startAngle. Counter-clockwise gives start -95 and sweep -175; clockwise
        // gives -85 and 175.
        float startAngle = this.startAngle + (isClockwise ? 1 : -1) * ((360 - maxAngle) / 2F);
        float sweepAngle = angle * (isClockwise ? 1 : -1);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, mPaint);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidthPx / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStrokeWidth(strokeWidthPx / 2);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setColor(backgroundColor);
    }

    private float dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 away from zero without truncating, so 5dp at density 2 gives 10.5.
        return dip * density + (dip >= 0 ? 0.5f : -0.5f);
    }

    /**
     * Writes the size fields directly with no layout or redraw. The next onMeasure overwrites
     * both, and arcRect keeps its old bounds.
     */
    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        // Dropping the shader makes onDraw rebuild the gradient. There is no invalidate here, so
        // the change waits for the next draw.
        mPaint.setShader(null);
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        mPaint.setShader(null);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // mBgPaint exists only after initPaint has run. Super is not called, so the View's own
        // background is left as it is.
        if (mBgPaint != null) {
            mBgPaint.setColor(backgroundColor);
        }
        invalidate();
    }

    /**
     * arcRect keeps its earlier insets until the next size change.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.strokeWidthPx = dipToPx(strokeWidth);
        mPaint.setStrokeWidth(strokeWidthPx / 2);
        mBgPaint.setStrokeWidth(strokeWidthPx / 2);
    }

    /**
     * This does not re-clamp currentPro, so set the maximum before calling setCurrentPro.
     */
    public void setMaxPro(float maxPro) {
        this.maxPro = maxPro;
    }

    public void setCurrentPro(float currentPro) {
        // Capped at maxPro so the arc never exceeds maxAngle. Negative values pass through
        // unchanged.
        this.currentPro = Math.min(currentPro, maxPro);
        invalidate();
    }

    /**
     * The gradient rotation is fixed when the shader is built, so a new start angle rotates the
     * colours only after a size or colour change.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setClockwise(boolean clockwise) {
        this.isClockwise = clockwise;
    }

    public void setMaxAngle(int angle) {
        this.maxAngle = angle;
    }
}
