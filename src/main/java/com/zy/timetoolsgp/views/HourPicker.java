package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.util.SystemUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Cyclic wheel of hours 0 to 23, shown with two digits.
 */
public class HourPicker extends WheelPicker<Integer> {

    private boolean isVibrate = false;

    public void setVibrate (boolean vibrate) {
        isVibrate = vibrate;
    }

    public HourPicker (Context context) {
        this(context, null);
    }

    public HourPicker (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourPicker (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setItemMaximumWidthText("00");
        // Pads values to two digits, so 5 shows as "05", in the default locale's number format.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumIntegerDigits(2);
        setDataFormat(format);
        setCyclic(true);
        updateHour();
        // When vibration is on, each item passing the centre gives a 20 ms pulse.
        setOnCenterItemChanged(() -> {
            if (isVibrate) {
                SystemUtils.vibrate(20L);
            }
        });
        setOnWheelChangeListener((integer, position) -> {
            if (mListener != null) {
                mListener.onHourSelected(integer);
            }
        });
    }

    private void updateHour () {
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data.add(i);
        }
        setDataList(data);
    }

    public void setSelectedHour (int hour) {
        // The hour is used directly as the position, which holds because item i of the list is
        // the value i.
        setCurrentPosition(hour, true);
    }

    private OnHourSelectedListener mListener;

    public void setOnHourSelectedListener (OnHourSelectedListener listener) {
        mListener = listener;
    }

    public interface OnHourSelectedListener {
        void onHourSelected (int hour);
    }
}
