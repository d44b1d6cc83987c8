/*
 * Fills the inherited wheel with the values 0 to 23 and exposes the inherited selection setter and
 * listener under hour names, so callers work only in hours.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Cyclic wheel of hours 0 to 23, shown with two digits, built on the seconds wheel.
 */
public class HourPicker extends SecondPicker {

    public HourPicker (Context context) {
        this(context, null);
    }

    public HourPicker (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourPicker (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after super returns, so the 24-item list replaces any list the parent
        // constructor set; a later setDataList call can still replace it.
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data.add(i);
        }
        setDataList(data);
    }

    public void setSelectedHour (int hour) {
        // Item i of the list is the value i, so the hour is its position.
        setSelectedSec(hour);
    }

    public void setOnHourSelectedListener (OnHourSelectedListener listener) {
        // The method reference adapts the hour listener to the seconds listener type and hands
        // each value to onHourSelected as it comes; a null listener throws here when the reference
        // is created.
        setOnSecondSelectedListener(listener::onHourSelected);
    }

    public interface OnHourSelectedListener {
        void onHourSelected (int hour);
    }
}
