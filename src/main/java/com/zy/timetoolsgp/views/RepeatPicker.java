/*
 * Offers four repeat choices on a wheel and reports the chosen index to an optional
 * OnSelectedListener. Construction uses the repeat_every_month string as the width sample, fills
 * the list, then bridges the wheel callback. setSelectedId scrolls by index and animates unless
 * false is passed.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.R;

import java.util.ArrayList;
import java.util.List;

public class RepeatPicker extends WheelPicker<String> {

    private OnSelectedListener mListener;

    public RepeatPicker(Context context) {
        this(context, null);
    }

    public RepeatPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemMaximumWidthText(getContext().getString(R.string.repeat_every_month));
        updateDate();

        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String item, int position) {
                // A null listener means the selection is ignored, and nothing is queued for a
                // listener set later.
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    /**
     * Indexes follow add order: 0 no_repeat, 1 repeat_every_week, 2 repeat_every_month, 3
     * repeat_every_year.
     */
    private void updateDate() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getContext().getString(R.string.no_repeat));
        dataList.add(getContext().getString(R.string.repeat_every_week));
        dataList.add(getContext().getString(R.string.repeat_every_month));
        dataList.add(getContext().getString(R.string.repeat_every_year));

        setDataList(dataList);
    }

    public void setSelectedId(int selectedPosition) {
        setSelectedId(selectedPosition, true);
    }

    /**
     * The index goes straight to setCurrentPosition, with no range check against the four entries
     * here.
     */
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
