/*
 * Shows three VIP option strings from resources on a wheel and passes the selected index to one
 * optional OnSelectedListener. The constructor sets the item width text, fills the list and then
 * installs the wheel callback. setSelectedId moves the wheel by index and animates unless told
 * otherwise.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.R;

import java.util.ArrayList;
import java.util.List;

public class OpenVipItemPicker extends WheelPicker<String> {

    private OnSelectedListener mListener;

    public OpenVipItemPicker(Context context) {
        this(context, null);
    }

    public OpenVipItemPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenVipItemPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemMaximumWidthText(getContext().getString(R.string.vip_1));
        updateDate();
        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String item, int position) {
                // With no listener set, a selection is dropped and is not replayed when a listener
                // is added later.
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    /**
     * Indexes follow add order: 0 is vip_1, 1 is vip_2 and 2 is vip_3.
     */
    private void updateDate() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getContext().getString(R.string.vip_1));
        dataList.add(getContext().getString(R.string.vip_2));
        dataList.add(getContext().getString(R.string.vip_3));

        setDataList(dataList);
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
