/*
 * A wheel picker of two sort options, built from string resources. Selection is reported as a list
 * position through OnSelectedListener, and setSelectedId moves the wheel to a position, animated
 * by default.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.R;

import java.util.ArrayList;
import java.util.List;

public class SortPicker extends WheelPicker<String> {
    public SortPicker(Context context) {
        this(context, null);
    }

    public SortPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The first option's label is the text the item width is measured from.
        setItemMaximumWidthText(getContext().getString(R.string.sort_by_create_time));
        updateDate();
        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String item, int position) {
                if (mListener != null) {
                    // Reports the position, not the label, so listeners get 0 or 1.
                    mListener.onSelected(position);
                }
            }
        });
    }

    private void updateDate() {
        List<String> data = new ArrayList<>();
        // The order of these adds defines the positions: sort_by_create_time is 0, sort_by_time is
        // 1.
        data.add(getContext().getString(R.string.sort_by_create_time));
        data.add(getContext().getString(R.string.sort_by_time));
        setDataList(data);
    }

    /**
     * The argument is a position, 0 or 1.
     */
    public void setSelectedId(int position) {
        setSelectedId(position, true);
    }

    public void setSelectedId(int position, boolean anim) {
        setCurrentPosition(position, anim);
    }

    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        /**
         * Receives the wheel position, named id here.
         */
        void onSelected(int id);
    }
}
