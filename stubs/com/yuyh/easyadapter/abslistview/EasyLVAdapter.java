// Stand-in for the unserved EasyAdapter library: only the members this app calls.
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yuyh.easyadapter.AdapterImageLoader;

import java.util.List;

/**
 * ListView/GridView adapter over a list. Each row shows the layout {@link #getLayoutId} picks
 * (by default the first layout id given to the constructor) and is bound by {@link #convert}.
 * With several layout ids each one is its own view type, so the list recycles rows per layout.
 */
public abstract class EasyLVAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private final int[] layoutIds;

    public EasyLVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list;
        this.layoutIds = layoutIds == null ? new int[0] : layoutIds;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The layout of the row at {@code position}; the first constructor layout unless overridden. */
    public int getLayoutId(int position, T item) {
        if (layoutIds.length == 0) {
            throw new IllegalStateException(getClass().getName() + " was given no layout id and does not override getLayoutId");
        }
        return layoutIds[0];
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, layoutIds.length);
    }

    @Override
    public int getItemViewType(int position) {
        if (layoutIds.length <= 1) {
            return 0;
        }
        T item = mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
        int layoutId = getLayoutId(position, item);
        for (int i = 0; i < layoutIds.length; i++) {
            if (layoutIds[i] == layoutId) {
                return i;
            }
        }
        // A layout outside the constructor's list: the row is not recycled.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = getLayoutId(position, item);
        EasyLVHolder holder = EasyLVHolder.get(mContext, position, convertView, parent, layoutId, getImageLoader());
        convert(holder, position, item);
        return holder.getConvertView(layoutId);
    }

    /** The loader handed to the holders; none is set, so this is null. */
    public AdapterImageLoader.ImageLoader getImageLoader() {
        return null;
    }

    public abstract void convert(EasyLVHolder holder, int position, T item);
}
