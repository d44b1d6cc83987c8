/*
 * A generic wheel picker that shows any list of items and passes both the selected position and
 * the item to a listener. setList keeps the list, sizes the items by the longest String.valueOf
 * text, then gives the list to the wheel. The constructor routes wheel changes to
 * mSelectedListener, which is null until set. Indices given to setCurrentIndex are positions in
 * that list.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class CustomPicker<T> extends WheelPicker<T> {

    private OnSelectedListener mSelectedListener;
    /**
     * Holds the same list reference passed to setList.
     */
    private List<T> mDataList;

    public CustomPicker(Context context) {
        this(context, null);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnWheelChangeListener((data, position) -> {
            if(mSelectedListener != null){
                mSelectedListener.onSelected(position, data);
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener){
        this.mSelectedListener = selectedListener;
    }

    public void setList(List<T> dataList) {
        this.mDataList = dataList;
        // The longest label comes from the same list, so the item width is based on the widest
        // entry.
        setItemMaximumWidthText(getLongestText(dataList));
        setDataList(mDataList);
    }

    private String getLongestText(List<T> list){
        String longestText = "";
        // Example: for [5, 12, 100] the labels are "5", "12" and "100", and "100" wins; on equal
        // lengths the earlier item stays because the check is strictly greater. An empty list
        // yields "".
        for(T t : list){
            String str = String.valueOf(t);
            if(str != null && str.length() > longestText.length()){
                longestText = str;
            }
        }

        return longestText;
    }

    public void setCurrentIndex(int index){
        this.setCurrentIndexWithSmooth(index, true);
    }

    public void setCurrentIndexWithSmooth(int index, boolean smooth){
        this.setCurrentPosition(index, smooth);
    }

    /**
     * Receives the wheel position and the item at that position.
     */
    public interface OnSelectedListener<T>{
        void onSelected(int position, T data);
    }

}
