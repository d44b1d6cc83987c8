package com.zy.timetoolsgp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetoolsgp.R;

public class ViewUtils {
    protected static long lastClickTime = 0;
    protected static long clickIntervalTime = 600;

    /**
     * Debounce shared by every caller in the app. It returns false and records the time only when
     * more than 600 ms have passed since the last accepted click. A click at exactly 600 ms still
     * counts as a repeat.
     */
    public static boolean isRepeatClick() {
        if (System.currentTimeMillis() - lastClickTime > clickIntervalTime) {
            lastClickTime = System.currentTimeMillis();
            return false;
        } else {
            LogUtil.d("重复点击");
            return true;
        }
    }


    /**
     * Renders v into a new ARGB_8888 bitmap of the given size, using the view's current layout.
     */
    public static Bitmap getBitmapByView(View v, int width, int height) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        v.draw(new Canvas(returnedBitmap));

        return returnedBitmap;
    }

    /**
     * Swaps between finger_2 and finger_1 every 500 ms. The tag records which frame is showing.
     * The runnable reposts itself after each swap through the view, so it waits while the view
     * is off its window and is dropped with the view once its screen is closed.
     */
    public static void fingerAnim(final ImageView fingerIv) {
        fingerIv.setTag(1);
        fingerIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((int) fingerIv.getTag() == 1) {
                    fingerIv.setTag(2);
                    fingerIv.setImageResource(R.mipmap.finger_2);
                } else {
                    fingerIv.setTag(1);
                    fingerIv.setImageResource(R.mipmap.finger_1);
                }
                fingerIv.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * Each layout pass that finds more than one line shrinks the text by 1 and waits for the next
     * pass. The listener removes itself once the text fits on one line. With zero lines it stays
     * attached.
     */
    public static void setSingleLineTextView(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (textView.getLineCount() > 1) {
                    // getTextSize() is in px, but setTextSize(float) takes scaled units, so the
                    // size is converted back (by the scaled density, which holds the font scale)
                    // before the step.
                    float textSize = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
                    textSize -= 1;
                    textView.setTextSize(textSize);
                } else if (textView.getLineCount() == 1) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
}
