/*
 * A cyclic wheel picker of the seconds 0 to 59 shown as two-digit numbers. The constructor fills
 * the list, sets formatting and cycling, then hooks two WheelPicker callbacks: one vibrates
 * briefly on each center-item change when vibration is on, the other forwards the selected value
 * to the registered OnSecondSelectedListener.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.util.SystemUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SecondPicker extends WheelPicker<Integer> {

    /**
     * Read on every center-item change, so toggling it takes effect at once.
     */
    private boolean isVibrate = false;

    public void setVibrate (boolean vibrate) {
        isVibrate = vibrate;
    }

    public SecondPicker (Context context) {
        this(context, null);
    }

    public SecondPicker (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondPicker (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Items are sized from "00" because every value is formatted to two digits.
        setItemMaximumWidthText("00");
        NumberFormat format = NumberFormat.getNumberInstance();
        // Pads single digits, so 5 displays as 05.
        format.setMinimumIntegerDigits(2);
        setDataFormat(format);
        setCyclic(true);
        updateSec();
        setOnCenterItemChanged(() -> {
            if (isVibrate) {
                SystemUtils.vibrate(20L);
            }
        });
        // Forwards the item value; here it equals the position, since value i sits at position i.
        setOnWheelChangeListener((second, position) -> {
            if (mListener != null) {
                mListener.onSecondSelected(second);
            }
        });
    }

    private void updateSec () {
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            data.add(i);
        }
        setDataList(data);
    }

    public void setSelectedSec (int sec) {
        setSelectedSec(sec, true);
    }

    public void setSelectedSec (int sec, boolean anim) {
        // Using sec as a position relies on the list holding 0 to 59 in order.
        setCurrentPosition(sec, anim);
    }

    private OnSecondSelectedListener mListener;

    public void setOnSecondSelectedListener (OnSecondSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSecondSelectedListener {
        void onSecondSelected (int sec);
    }
}
