/*
 * Shows four reminder choices on a wheel and passes the chosen index to an optional
 * OnSelectedListener. The constructor sets the width sample text, loads the list, then hooks up
 * the wheel callback. setSelectedId scrolls to an index and animates by default.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RemindPicker extends WheelPicker<String> {

    private OnSelectedListener mListener;

    public RemindPicker(Context context) {
        this(context, null);
    }

    public RemindPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemMaximumWidthText(getContext().getString(R.string.remind_every_day));
        updateDate();

        // The listener field is read at selection time, so setOnSelectedListener may be called
        // after construction or replaced at any point.
        setOnWheelChangeListener((item, position) -> {
            if (mListener != null) {
                mListener.onSelected(position);
            }
        });
    }

    private void updateDate() {
        // Array order fixes the indexes: 0 no_remind, 1 remind_every_day, 2 remind_the_day, 3
        // the_day_before.
        String[] array = new String[]{getContext().getString(R.string.no_remind),
                getContext().getString(R.string.remind_every_day), getContext().getString(R.string.remind_the_day),
                getContext().getString(R.string.the_day_before)};

        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
        setDataList(list);
    }

    public void setSelectedId(int selectedPosition) {
        setSelectedId(selectedPosition, true);
    }

    public void setSelectedId(int selectedPosition, boolean scrollAnimator) {
        setCurrentPosition(selectedPosition, scrollAnimator);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {

        void onSelected(int position);
    }
}
