/*
 * Turns touches and setter calls into a single pixel offset and draws the list around it. Drags
 * change the offset directly. Flings, taps and smooth moves start a Scroller, and mScrollFrame
 * steps it every 16 ms on the main handler. When motion ends, onScrollSettled either scrolls once
 * more onto the nearest item or fixes mCurrentPosition and reports it. Every animated or dragged
 * offset change goes through setScrollOffset, which also fires the centre callback, and drawing
 * maps the offset back to items, wrapping indices by the list size in cyclic mode.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items drawn as text, the selected one in the middle. It scrolls by drag and
 * fling, a tap on an item scrolls that item to the middle, and every scroll ends with an item
 * exactly in the middle. Then OnWheelChangeListener gets that item and its position. In cyclic
 * mode the list repeats endlessly in both directions.
 * <p>
 * The scroll state is one offset in pixels: position p sits in the middle when the offset is
 * p * item height. Animations run on the main looper, so they also run while the view is not
 * attached.
 */
public class WheelPicker<T> extends View {

    /**
     * The Scroller computes positions from elapsed time, so a late frame skips ahead instead of
     * slowing the motion.
     */
    private static final int FRAME_MS = 16;
    /**
     * Sets only the measured height: five item heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * onDraw blends between these two colours according to each item's distance from the middle.
     */
    private static final int SELECTED_TEXT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_COLOR = Color.parseColor("#B3B3B3");

    private List<T> mDataList = new ArrayList<>();
    private Format mDataFormat;
    private String mItemMaximumWidthText;
    private boolean mIsCyclic = false;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mSelectedTextSize;
    private final int mItemSpace;
    private final int mItemHeight;

    /** Settled (or target) position. */
    private int mCurrentPosition = 0;
    /** Scroll offset in pixels. */
    private int mScrollOffset = 0;
    /** Raw index of the item in the middle last time the offset changed, for the centre callback. */
    private int mLastCenterIndex = 0;

    private final Scroller mScroller;
    /**
     * Shared by startAnimation and stopAnimation; removing callbacks before each post keeps at
     * most one frame queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mIsDragging = false;
    /** The touch began by stopping a running scroll, so lifting it settles rather than taps. */
    private boolean mTouchStoppedScroll = false;

    private OnWheelChangeListener<T> mOnWheelChangeListener;
    private OnCenterItemChangedListener mOnCenterItemChangedListener;

    private final Runnable mScrollFrame = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setScrollOffset(mScroller.getCurrY());
                mHandler.postDelayed(this, FRAME_MS);
            } else {
                // Applying the final value puts the offset exactly on the target before
                // onScrollSettled checks alignment; a fling's target is already aligned, so it
                // settles without a second scroll.
                setScrollOffset(mScroller.getFinalY());
                onScrollSettled();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unselected text is 16 sp, the middle text is 20 sp, and each item gets 12 dp of space
        // above and below its text.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mItemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mSelectedTextSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The height uses the larger, selected text size so the middle item always fits. For
        // example, an ascent of -19 and a descent of 5 at density 2 give 24 + 2 * 24 = 72 px. The
        // minimum of 1 keeps every later division by mItemHeight away from zero.
        mItemHeight = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + 2 * mItemSpace);

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Marks the wheel clickable; a tap in onTouchEvent then calls performClick.
        setClickable(true);
    }

    // ---- data ----

    /**
     * Replaces the items. The current position is kept as it is, even when it now lies past the
     * end, so a subclass can compare it with the new size and move it.
     */
    public void setDataList(List<T> dataList) {
        // A null list becomes an empty one, so later code never has to null-check mDataList. The
        // given list is kept rather than copied, so changing it afterwards changes the wheel
        // without a new layout.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
        requestLayout();
        invalidate();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Items are shown as format.format(item); without a format, as String.valueOf(item).
     */
    public void setDataFormat(Format format) {
        mDataFormat = format;
        requestLayout();
        invalidate();
    }

    /**
     * The wheel is made wide enough for this text; without it, for the widest item.
     */
    public void setItemMaximumWidthText(String text) {
        mItemMaximumWidthText = text;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        // Calling with the same mode returns early, so a running scroll keeps going.
        if (mIsCyclic == cyclic) {
            return;
        }
        mIsCyclic = cyclic;
        // Back onto the plain offset of the current item, which is in range either way.
        stopAnimation();
        // In cyclic mode the offset can be any multiple of the item height, such as -3 * height,
        // which a non-cyclic clamp would reject. With no items the offset is left alone. Only the
        // offset is clamped here, not mCurrentPosition, and no listener is called.
        int size = mDataList.size();
        if (size > 0) {
            int position = Math.max(0, Math.min(mCurrentPosition, size - 1));
            mScrollOffset = position * mItemHeight;
            mLastCenterIndex = position;
        }
        invalidate();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Moves the wheel to position (clamped to the items). Smoothly, the wheel scrolls there and
     * the listener hears of it when the scroll settles; otherwise it jumps and the listener hears
     * of it at once if the position changed. In cyclic mode the wheel takes the shorter way round.
     */
    public void setCurrentPosition(int position, boolean smoothScroll) {
        int size = mDataList.size();
        // With no items there is nothing to scroll, so only the position is stored, with negatives
        // turned into 0, and no listener is called.
        if (size == 0) {
            mCurrentPosition = Math.max(0, position);
            return;
        }
        position = Math.max(0, Math.min(position, size - 1));
        int targetIndex;
        if (mIsCyclic) {
            // The raw index of the middle item can lie outside 0..size-1, so delta picks the
            // nearer copy of the target. Example: size 60, middle raw index 118 (item 58), target
            // 2 gives delta = 2 - 58 = -56, which is below -30, so adding 60 gives 4 and the wheel
            // moves forward to raw index 122 instead of back 56 items.
            int centerIndex = Math.round(mScrollOffset / (float) mItemHeight);
            int delta = position - Math.floorMod(centerIndex, size);
            if (delta > size / 2) {
                delta -= size;
            } else if (delta < -size / 2) {
                delta += size;
            }
            targetIndex = centerIndex + delta;
        } else {
            targetIndex = position;
        }
        // In non-cyclic mode the offset runs from 0 for the first item to (size-1) * height for
        // the last, always inside clampOffset's range.
        int targetOffset = targetIndex * mItemHeight;
        int previous = mCurrentPosition;
        // The position is set now even for a smooth move, so getCurrentPosition reports the target
        // at once; onScrollSettled sets it again from the offset when the scroll ends.
        mCurrentPosition = position;
        // Any running scroll is cancelled first so its remaining frames cannot overwrite the new
        // offset.
        stopAnimation();
        if (smoothScroll) {
            // If the wheel is already there, no scroll starts, so no settle runs and no listener
            // is called.
            if (targetOffset != mScrollOffset) {
                smoothScrollTo(targetOffset);
            }
        } else {
            // The jump bypasses setScrollOffset, so the centre-item listener is not called;
            // mLastCenterIndex is set directly so the next scroll counts changes from here.
            mScrollOffset = targetOffset;
            mLastCenterIndex = targetIndex;
            invalidate();
            if (previous != position) {
                notifySelected(position);
            }
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        mOnWheelChangeListener = listener;
    }

    /**
     * Called each time another item reaches the middle while the wheel scrolls.
     */
    public void setOnCenterItemChanged(OnCenterItemChangedListener listener) {
        mOnCenterItemChangedListener = listener;
    }

    // ---- scrolling ----

    private int minOffset() {
        // The cyclic bounds are half the int range, so sums such as mScrollOffset - dy and the
        // Scroller's fling targets cannot overflow.
        return mIsCyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        // In non-cyclic mode the range runs from the first item at 0 to the last at (size-1) *
        // height; an empty list gives 0..0.
        return mIsCyclic ? Integer.MAX_VALUE / 2 : Math.max(0, mDataList.size() - 1) * mItemHeight;
    }

    private int clampOffset(int offset) {
        return Math.max(minOffset(), Math.min(offset, maxOffset()));
    }

    /** Nearest offset at which an item sits exactly in the middle. */
    private int alignedOffset(int offset) {
        // Example with height 72: offset 100 is 1.39 items and rounds to 72, while offset 110 is
        // 1.53 items and rounds to 144. The clamp keeps the result inside the ends of a non-cyclic
        // list.
        return clampOffset(Math.round(offset / (float) mItemHeight) * mItemHeight);
    }

    private void setScrollOffset(int offset) {
        mScrollOffset = offset;
        // Rounding picks the item nearest the middle, so the centre item changes halfway between
        // two items, for example at 36 px when the height is 72.
        int centerIndex = Math.round(offset / (float) mItemHeight);
        if (centerIndex != mLastCenterIndex) {
            mLastCenterIndex = centerIndex;
            if (mOnCenterItemChangedListener != null) {
                mOnCenterItemChangedListener.onCenterItemChanged();
            }
        }
        invalidate();
    }

    private void smoothScrollTo(int targetOffset) {
        // The duration starts at 250 ms, adds 50 ms per whole item travelled and is capped at 600
        // ms, so 3 items take 400 ms and 7 or more take 600 ms.
        int dy = targetOffset - mScrollOffset;
        int items = Math.abs(dy) / mItemHeight;
        int duration = Math.min(600, 250 + 50 * items);
        // Only the Scroller's y value is used; it holds the offset itself.
        mScroller.startScroll(0, mScrollOffset, 0, dy, duration);
        startAnimation();
    }

    private void fling(int velocityY) {
        // The velocity is negated because a downward finger has positive velocity and must lower
        // the offset, just as dragging subtracts dy. The fling is bounded by the wheel's own
        // offset limits.
        mScroller.fling(0, mScrollOffset, 0, -velocityY, 0, 0, minOffset(), maxOffset());
        // Lands the fling exactly on an item.
        mScroller.setFinalY(alignedOffset(mScroller.getFinalY()));
        startAnimation();
    }

    private void startAnimation() {
        // Removing first means repeated calls leave only one chain of frames running.
        mHandler.removeCallbacks(mScrollFrame);
        mHandler.post(mScrollFrame);
    }

    /** Stops a running scroll where it is; true if one was running. */
    private boolean stopAnimation() {
        mHandler.removeCallbacks(mScrollFrame);
        // forceFinished stops the Scroller, and mScrollOffset still holds the last frame applied,
        // so the wheel stays where it was.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
            return true;
        }
        return false;
    }

    private void onScrollSettled() {
        // With no items there is no position to fix or report.
        if (mDataList.isEmpty()) {
            return;
        }
        // A slow drag or a touch that stopped a scroll can leave the offset between items; one
        // more short scroll aligns it, and this method runs again when that scroll ends.
        int aligned = alignedOffset(mScrollOffset);
        if (aligned != mScrollOffset) {
            smoothScrollTo(aligned);
            return;
        }
        int size = mDataList.size();
        // The offset is aligned here, so the integer division is exact. In cyclic mode it can be
        // negative, for example -72 / 72 = -1, which floorMod maps to size - 1.
        int index = mScrollOffset / mItemHeight;
        mCurrentPosition = mIsCyclic ? Math.floorMod(index, size) : Math.max(0, Math.min(index, size - 1));
        // The listener is called on every settle, even when the same item is chosen again.
        notifySelected(mCurrentPosition);
    }

    private void notifySelected(int position) {
        // A position outside the current list is ignored instead of being passed to get, which
        // would throw.
        if (mOnWheelChangeListener != null && position >= 0 && position < mDataList.size()) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(position), position);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to View's own handling, so it neither scrolls nor
        // selects.
        if (!isEnabled() || mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            // One tracker serves each gesture: it is obtained at the first event and recycled in
            // endTouch.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops scrolling parents from taking over the gesture once the wheel has the
                    // touch.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a running scroll where it is.
                mTouchStoppedScroll = stopAnimation();
                mDownY = event.getY();
                mLastY = mDownY;
                mIsDragging = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Movement within the touch slop is not a drag. When the slop is first crossed,
                // mLastY jumps to the current y so the wheel does not leap by the slop distance.
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastY = y;
                }
                if (mIsDragging) {
                    // Whole pixels only; the rest carries over to the next move.
                    int dy = (int) (y - mLastY);
                    // Example: moves of 0.6 px each give dy 0 the first time; the second reaches
                    // 1.2, applies 1 px and keeps 0.2 as the difference from mLastY.
                    if (dy != 0) {
                        // Dragging down (dy > 0) lowers the offset, and in non-cyclic mode the
                        // clamp stops the wheel at either end with no overscroll.
                        setScrollOffset(clampOffset(mScrollOffset - dy));
                        mLastY += dy;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsDragging) {
                    // Velocity in pixels per second, capped at the system's maximum fling
                    // velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        fling(velocityY);
                    } else {
                        // A slow release leaves the wheel where the drag put it, so it scrolls on
                        // to the nearest item.
                        settleOrScroll(alignedOffset(mScrollOffset));
                    }
                } else if (mTouchStoppedScroll) {
                    // A touch that only stopped a scroll is not treated as a tap: the wheel
                    // settles on the nearest item instead of the one under the finger.
                    settleOrScroll(alignedOffset(mScrollOffset));
                } else {
                    // A tap scrolls the tapped item to the middle.
                    float offsetFromCenter = event.getY() - centerY();
                    // Example with height 72 and the middle at offset 144: a tap 80 px below the
                    // centre gives (144 + 80) / 72 = 3.11, which rounds to item 3, one below the
                    // middle. The clamp keeps taps beyond either end of a non-cyclic list at that
                    // end.
                    int index = Math.round((mScrollOffset + offsetFromCenter) / mItemHeight);
                    settleOrScroll(clampOffset(index * mItemHeight));
                    performClick();
                }
                endTouch();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture never counts as a tap or a fling; the wheel only aligns.
                settleOrScroll(alignedOffset(mScrollOffset));
                endTouch();
                return true;
            }
            default:
                // Other actions, such as extra pointers, are consumed and ignored.
                return true;
        }
    }

    private void settleOrScroll(int targetOffset) {
        // When no scroll is needed the settle runs at once, so a tap on the middle item still
        // calls the listener.
        if (targetOffset != mScrollOffset) {
            smoothScrollTo(targetOffset);
        } else {
            onScrollSettled();
        }
    }

    private void endTouch() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // ---- measure and draw ----

    private String itemText(T item) {
        // A null item is never passed to the format; String.valueOf shows it as the text null.
        if (mDataFormat != null && item != null) {
            return mDataFormat.format(item);
        }
        return String.valueOf(item);
    }

    private int itemWidth() {
        // Items are measured at the larger selected size, the widest any item is drawn; onDraw
        // changes the paint's size for each item, so it is set here every time.
        mTextPaint.setTextSize(mSelectedTextSize);
        float width = 0;
        if (mItemMaximumWidthText != null) {
            width = mTextPaint.measureText(mItemMaximumWidthText);
        } else {
            // An empty list gives width 0, which leaves only the padding and item space.
            for (T item : mDataList) {
                width = Math.max(width, mTextPaint.measureText(itemText(item)));
            }
        }
        return (int) Math.ceil(width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: widest text 40 px, item space 24 px and no padding give 40 + 48 = 88 px wide,
        // and five 72 px items give 360 px high, before resolveSize applies the parent's limits.
        int width = itemWidth() + 2 * mItemSpace + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerY() {
        // The middle of the area inside the padding; both drawing and tap hit-testing measure from
        // here.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mDataList.size();
        if (size == 0) {
            return;
        }
        int save = canvas.save();
        // Clipped to the padded area so items scrolled partly out of view do not draw over the
        // padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = centerY();
        // How many items fit between the middle and an edge; they fade out towards the edges.
        float halfItems = Math.max(1f, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f / mItemHeight);
        // These are the first and last raw indices whose item can show: those within centerY
        // pixels of the middle, plus one extra on each side for items cut by the edge.
        int first = (int) Math.floor((mScrollOffset - centerY) / mItemHeight) - 1;
        int last = (int) Math.ceil((mScrollOffset + centerY) / mItemHeight) + 1;
        for (int index = first; index <= last; index++) {
            int dataIndex;
            // In cyclic mode raw indices wrap, so -1 draws the last item; otherwise indices
            // outside the list leave blank space at the ends.
            if (mIsCyclic) {
                dataIndex = Math.floorMod(index, size);
            } else if (index >= 0 && index < size) {
                dataIndex = index;
            } else {
                continue;
            }
            float dy = index * mItemHeight - mScrollOffset;
            // distance is how many item heights this item is from the middle; near runs from 1 at
            // the middle down to 0 one item away and drives both size and colour.
            float distance = Math.abs(dy) / mItemHeight;
            float near = Math.max(0f, 1f - distance);
            // Example: half an item away, near is 0.5, so the text size is midway between 16 and
            // 20 sp and the colour is halfway from grey to dark.
            mTextPaint.setTextSize(mTextSize + (mSelectedTextSize - mTextSize) * near);
            mTextPaint.setColor(blend(TEXT_COLOR, SELECTED_TEXT_COLOR, near));
            // Alpha falls linearly over halfItems + 1 items and never drops below 15 percent: with
            // 2.5 half items, an item 2 away keeps 1 - 2 / 3.5, about 0.43.
            float fade = Math.max(0.15f, 1f - distance / (halfItems + 1f));
            // Alpha is set after setColor because setColor also sets the paint's alpha from the
            // colour.
            mTextPaint.setAlpha((int) (255 * fade));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Font metrics are read after the size change, since they scale with it; the shift
            // places the midpoint between ascent and descent on the item's centre.
            float baseline = centerY + dy - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(itemText(mDataList.get(dataIndex)), centerX, baseline, mTextPaint);
        }
        canvas.restoreToCount(save);
    }

    private static int blend(int from, int to, float ratio) {
        // Mixes each channel linearly, so ratio 0 gives from and 1 gives to; the result is always
        // opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }

    public interface OnCenterItemChangedListener {
        void onCenterItemChanged();
    }
}
