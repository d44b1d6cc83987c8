/*
 * A wheel picker of day numbers from 1 to dateNum, 31 at first, that reports the selected day
 * value, not its index, to a listener. setMaxDate rebuilds the list for a shorter or longer month
 * and pulls the selection back to the new last day when it falls outside the range.
 * setSelectedDate maps a day value to its index; setSelectedId takes the index directly.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class DatePicker extends WheelPicker<Integer> {

    private int dateNum = 31;

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // "00" is the width sample, so every two-digit day fits.
        setItemMaximumWidthText("00");
        updateDate();
        setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer item, int position) {
                if (mListener != null) {
                    // item is the day value, e.g. 15 at position 14.
                    mListener.onSelected(item);
                }
            }
        });

    }

    private void updateDate() {
        List<Integer> data = new ArrayList<>();

        for (int i = 1; i <= dateNum; i++) {
            data.add(i);
        }

        setDataList(data);
    }

    public void setMaxDate(int maxDate) {
        // updateDate also reads dateNum when the constructor builds the first list.
        this.dateNum = maxDate;

        List<Integer> data = new ArrayList<>();
        for (int i = 1; i <= dateNum; i++) {
            data.add(i);
        }
        setDataList(data);

        // Example: at day 31 (position 30) with maxDate 30, 30 > 29, so the wheel smooth-scrolls
        // to day 30 at index 29.
        if (getCurrentPosition() > (maxDate - 1)) {
            setSelectedDate(maxDate);
        }
    }

    public void setSelectedDate(int date) {
        // The int is boxed to Integer, so indexOf finds the matching day; a day not listed, such
        // as 0 or 32, gives -1, which Math.max turns into index 0, day 1.
        setSelectedId(Math.max(getDataList().indexOf(date), 0), true);
    }

    public void setSelectedDate(int date, boolean smoothScroll) {
        setSelectedId(Math.max(getDataList().indexOf(date), 0), smoothScroll);
    }

    public void setSelectedId(int id) {
        this.setSelectedId(id, true);
    }

    public void setSelectedId(int id, boolean smoothScroll) {
        this.setCurrentPosition(id, smoothScroll);
    }

    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(int id);
    }

}
