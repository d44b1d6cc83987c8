/*
 * Shows five reminder options, loaded from string resources, on a wheel and reports the chosen
 * option's index to a listener. The constructor fills the wheel and routes its change callback to
 * mListener, which is null until setOnSelectedListener is called, so earlier selections go
 * unreported. The index passed to the listener and to setSelectedId is the position in
 * remind_types, so index 0 is the R.string.nothing entry.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zy.timetoolsgp.R;

import java.util.Arrays;
import java.util.List;

public class BacklogRemindPicker extends WheelPicker<String> {

    /**
     * The order of these resource ids fixes the index that each option has on the wheel.
     */
    public static int remind_types[] = {R.string.nothing, R.string.remind_type_1, R.string.remind_type_2, R.string.remind_type_3, R.string.remind_type_4};

    public BacklogRemindPicker(Context context) {
        this(context, null);
    }

    public BacklogRemindPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BacklogRemindPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateDate();
        // The lambda reads mListener when the wheel fires, so a listener set after construction
        // still receives events.
        setOnWheelChangeListener((data, position) -> {
            if (mListener != null) {
                mListener.onSelected(position);
            }
        });
    }

    private void updateDate() {
        // The labels are resolved through the view's context once, when the constructor calls
        // this.
        List<String> data = Arrays.asList(getContext().getString(remind_types[0]), getContext().getString(remind_types[1]), getContext().getString(remind_types[2]),
                getContext().getString(remind_types[3]), getContext().getString(remind_types[4]));
        setDataList(data);
    }

    public void setSelectedId(int id) {
        this.setSelectedId(id, true);
    }

    public void setSelectedId(int id, boolean smoothScroll) {
        // id is a wheel position, forwarded with the smoothScroll choice.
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
