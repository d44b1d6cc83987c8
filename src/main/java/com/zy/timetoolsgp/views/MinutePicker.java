/*
 * Gives the inherited seconds wheel setter and listener methods with minute names; its items and
 * behaviour are the parent's, unchanged.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Cyclic wheel of minutes 0 to 59, shown with two digits: the seconds wheel under minute names.
 */
public class MinutePicker extends SecondPicker {

    public MinutePicker (Context context) {
        this(context, null);
    }

    public MinutePicker (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinutePicker (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectedMinute (int minute) {
        setSelectedSec(minute);
    }

    public void setOnMinuteSelectedListener (OnMinuteSelectedListener listener) {
        // Each value the seconds listener reports goes to onMinuteSelected as it is; a null
        // listener throws here, because creating a method reference on null fails.
        setOnSecondSelectedListener(listener::onMinuteSelected);
    }

    public interface OnMinuteSelectedListener {
        void onMinuteSelected (int minute);
    }
}
