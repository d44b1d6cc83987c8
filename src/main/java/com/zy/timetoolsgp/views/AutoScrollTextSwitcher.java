/*
 * Cycles one-line texts through a TextSwitcher's two TextViews, using a handler on the main
 * thread. mTexts holds the texts and mIndex marks the one shown. A runnable advances the index
 * every 3 s, slides the next text in and reposts itself. Setting texts shows the first one without
 * animation and restarts the timer only once auto-scroll has started.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line text switcher that, once startAutoScroll is called, shows its texts in turn, each
 * sliding up into place every few seconds. With a single text nothing moves.
 */
public class AutoScrollTextSwitcher extends TextSwitcher {

    private static final long INTERVAL_MS = 3000;
    private static final long ANIM_MS = 400;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<CharSequence> mTexts = new ArrayList<>();
    private int mIndex = 0;
    private boolean mAutoScroll = false;

    /**
     * Wraps the index, so with three texts index 2 goes back to 0. The runnable stops rescheduling
     * itself once fewer than two texts remain.
     */
    private final Runnable mNextText = new Runnable() {
        @Override
        public void run() {
            if (mTexts.size() < 2) {
                return;
            }
            mIndex = (mIndex + 1) % mTexts.size();
            showNextText(mTexts.get(mIndex));
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollTextSwitcher(Context context) {
        this(context, null);
    }

    public AutoScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switcher asks the factory for both of its children, so both get the same style.
        setFactory(this::makeTextView);
        // The values are fractions of the view's own height: the new text rises from one height
        // below, and the old one leaves one height above.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private View makeTextView() {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * Puts the text on the hidden view and slides it in (what TextSwitcher.setText does, but
     * keyed on the displayed child alone).
     */
    private void showNextText(CharSequence text) {
        // A TextSwitcher has exactly two children, so the hidden one is the other index.
        int next = getDisplayedChild() == 0 ? 1 : 0;
        ((TextView) getChildAt(next)).setText(text);
        // Switching the displayed child is what runs the in and out animations.
        setDisplayedChild(next);
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_MS);
        return animation;
    }

    /**
     * Replaces the texts with this one and shows it at once.
     */
    @Override
    public void setText(CharSequence text) {
        List<CharSequence> list = new ArrayList<>();
        list.add(text);
        // Going through the list keeps a single text in step with mTexts, so a later tick cannot
        // replace it with an old entry.
        setTexts(list);
    }

    /**
     * Replaces the texts with these and shows the first at once.
     */
    public void setTextList(List<String> textList) {
        // Copies the caller's list, so later changes to that list do not reach the switcher.
        setTexts(textList == null ? new ArrayList<>() : new ArrayList<CharSequence>(textList));
    }

    private void setTexts(List<CharSequence> texts) {
        mTexts.clear();
        mTexts.addAll(texts);
        mIndex = 0;
        // setCurrentText shows the text without running the slide.
        setCurrentText(mTexts.isEmpty() ? "" : mTexts.get(0));
        if (mAutoScroll) {
            restart();
        }
    }

    /**
     * Starts cycling through the texts; calling it again restarts the interval.
     */
    public void startAutoScroll() {
        mAutoScroll = true;
        restart();
    }

    private void restart() {
        // Removing the callback first keeps only one run pending, however often restart is called.
        mHandler.removeCallbacks(mNextText);
        if (mTexts.size() > 1) {
            mHandler.postDelayed(mNextText, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            restart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No tick runs while the view is off the window; onAttachedToWindow schedules it again if
        // auto-scroll was started.
        mHandler.removeCallbacks(mNextText);
        super.onDetachedFromWindow();
    }
}
