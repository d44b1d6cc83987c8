/*
 * A wheel picker holding months 1 to 12, filled once in the constructor, that reports the chosen
 * month number to a listener. setSelectedMonth converts a month value to its index, while
 * setSelectedId takes the index directly; both smooth-scroll unless told otherwise.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class MonthPicker extends WheelPicker<Integer> {

    public MonthPicker(Context context) {
        this(context, null);
    }

    public MonthPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // "00" is the width sample, so two-digit months fit.
        setItemMaximumWidthText("00");
        updateMonth();
        setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer item, int position) {
                if (mListener != null) {
                    // item is the month value, e.g. position 0 gives 1.
                    mListener.onSelected(item);
                }
            }
        });
    }

    private void updateMonth() {
        List<Integer> data = new ArrayList<>();

        for (int i = 1; i <= 12; i++) {
            data.add(i);
        }

        setDataList(data);
    }

    public void setSelectedMonth(int month){
        // indexOf on the boxed month returns -1 for values outside 1 to 12, and Math.max maps that
        // to index 0, month 1.
        setSelectedId(Math.max(getDataList().indexOf(month), 0), true);
    }

    public void setSelectedMonth(int month, boolean smoothScroll) {
        setSelectedId(Math.max(getDataList().indexOf(month), 0), smoothScroll);
    }

    public void setSelectedId(int id) {
        this.setSelectedId(id, true);
    }

    public void setSelectedId(int id, boolean smoothScroll) {
        this.setCurrentPosition(id, smoothScroll);
    }

    /**
     * Null until setOnSelectedListener is called; wheel changes before then are not reported.
     */
    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(int id);
    }

}
