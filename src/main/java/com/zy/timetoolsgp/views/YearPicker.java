/*
 * A wheel picker of the years 2000 through 2030. A year is selected by value, mapped to its list
 * position, or directly by position; the chosen year is reported as its value, not its position,
 * through OnSelectedListener.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class YearPicker extends WheelPicker<Integer> {
    public YearPicker (Context context) {
        this(context, null);
    }

    public YearPicker (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YearPicker (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setItemMaximumWidthText("0000");
        updateYear();
        setOnWheelChangeListener(new OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected (Integer item, int position) {
                if (mListener != null) {
                    // Unlike SortPicker, the year itself is passed on, not its position.
                    mListener.onSelected(item);
                }
            }
        });
    }

    private void updateYear () {
        List<Integer> data = new ArrayList<>();
        // Inclusive bounds give 31 entries: 2000 at position 0, 2030 at position 30.
        for (int i = 2000; i <= 2030; i++) {
            data.add(i);
        }
        setDataList(data);
    }

    public void setSelectedYear (int year) {
        // indexOf gives -1 for a year not in the list, so Math.max falls back to position 0: 2045
        // selects 2000, while 2015 selects position 15.
        setSelectedId(Math.max(getDataList().indexOf(year), 0), true);
    }

    public void setSelectedYear (int year, boolean anim) {
        // Same fallback to 2000 as above, with animation chosen by the caller.
        setSelectedId(Math.max(getDataList().indexOf(year), 0), anim);
    }

    public void setSelectedId (int position) {
        setSelectedId(position, true);
    }

    public void setSelectedId (int position, boolean anim) {
        setCurrentPosition(position, anim);
    }

    private OnSelectedListener mListener;

    public void setOnSelectedListener (OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected (int year);
    }
}
