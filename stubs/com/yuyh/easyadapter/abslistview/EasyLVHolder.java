// Stand-in for the unserved EasyAdapter library: only the members this app calls.
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yuyh.easyadapter.AdapterImageLoader;

/**
 * List-row holder: one inflated row view of one layout, kept as the row view's tag, with the
 * views looked up by id cached.
 *
 * <p>An adapter may show several layouts through one view type (the app's ad lists pass no
 * layout ids and pick the layout per row), so the recycled view handed to {@link #get} may have
 * been inflated from another layout. A holder is therefore reused only for the layout it was
 * inflated from; otherwise a new row view and holder are made for the requested layout, and the
 * old view stays free for a later row of its own layout.
 */
public class EasyLVHolder {

    private final int layoutId;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private EasyLVHolder(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * The holder for row {@code position} showing {@code layoutId}: the one attached to
     * {@code convertView} when that view was inflated from the same layout, else a new one.
     * {@code position} and {@code imageLoader} are not needed to build a row and are unused.
     */
    public static EasyLVHolder get(Context context, int position, View convertView, ViewGroup parent,
                                   int layoutId, AdapterImageLoader.ImageLoader imageLoader) {
        EasyLVHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof EasyLVHolder) {
            EasyLVHolder recycled = (EasyLVHolder) convertView.getTag();
            if (recycled.layoutId == layoutId && recycled.convertView == convertView) {
                holder = recycled;
            }
        }
        if (holder == null) {
            holder = new EasyLVHolder(context, parent, layoutId);
        }
        return holder;
    }

    /**
     * The row view for {@code layoutId}. A holder is keyed on the layout it was made for, so
     * asking for another layout is a programming error.
     */
    public View getConvertView(int layoutId) {
        if (layoutId != this.layoutId) {
            throw new IllegalArgumentException("holder was made for layout 0x" + Integer.toHexString(this.layoutId)
                    + ", not 0x" + Integer.toHexString(layoutId));
        }
        return convertView;
    }

    /** The view with this id inside the row, looked up once and then cached (null if absent). */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (V) view;
    }

    public EasyLVHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public EasyLVHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
