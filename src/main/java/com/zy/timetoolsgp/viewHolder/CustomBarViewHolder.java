/*
 * Wraps a custom title bar view and turns taps on its left and right icon or text into calls on
 * one registered listener. The five child views are looked up once when the holder is built. Each
 * tap first passes the app-wide repeat-click check in ViewUtils.
 */
package com.zy.timetoolsgp.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.util.ViewUtils;

/**
 * 自定义标题栏
 */
public class CustomBarViewHolder {
    private CustomBarClickListener mClickListener;
    public View bar;
    public TextView titleTv;

    public TextView leftTv;
    public ImageView leftIv;

    public TextView rightTv;
    public ImageView rightIv;

    public CustomBarViewHolder(View v) {
        bar = v;
        init();
    }

    private void init() {
        titleTv = bar.findViewById(R.id.title_tv);
        leftTv = bar.findViewById(R.id.left_tv);
        leftIv = bar.findViewById(R.id.left_iv);
        rightTv = bar.findViewById(R.id.right_tv);
        rightIv = bar.findViewById(R.id.right_iv);

        View.OnClickListener leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRepeatClick keeps its last-click time in a static field, so a tap on any
                // guarded view in the app within 600 ms of the last accepted one is dropped here
                // too.
                if (!ViewUtils.isRepeatClick()) {
                    // No listener is set until addClickListener is called, so taps before then are
                    // accepted by the repeat check but otherwise ignored.
                    if (mClickListener != null) {
                        mClickListener.leftViewClick(v);
                    }
                }
            }
        };
        View.OnClickListener rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.isRepeatClick()) {
                    if (mClickListener != null) {
                        mClickListener.rightViewClick(v);
                    }
                }
            }
        };
        // The icon and the text on each side share one listener, so both report through the same
        // callback method.
        leftIv.setOnClickListener(leftClickListener);
        leftTv.setOnClickListener(leftClickListener);
        rightIv.setOnClickListener(rightClickListener);
        rightTv.setOnClickListener(rightClickListener);
    }

    /**
     * 绑定按钮监听
     *
     * @param clickListener
     */
    public void addClickListener(CustomBarClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface CustomBarClickListener {
        void leftViewClick(View v);

        void rightViewClick(View v);
    }
}
