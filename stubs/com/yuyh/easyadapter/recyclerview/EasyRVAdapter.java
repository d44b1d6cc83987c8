// Stand-in for the unserved EasyAdapter library: only the members this app calls.
package com.yuyh.easyadapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: each row inflates the first layout id given to the
 * constructor and is bound by {@link #onBindData}. A click on a row calls the
 * {@link OnItemClickListener} with the row view, its position and its item.
 */
public abstract class EasyRVAdapter<T> extends RecyclerView.Adapter<EasyRVHolder> {

    protected Context mContext;
    private final List<T> list;
    private final int[] layoutIds;

    private OnItemClickListener<T> itemClickListener;

    public EasyRVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.list = list;
        this.layoutIds = layoutIds;
    }

    @NonNull
    @Override
    public EasyRVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutIds == null || viewType < 0 || viewType >= layoutIds.length) {
            throw new IllegalStateException(getClass().getName() + " has no layout for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutIds[viewType], parent, false);
        final EasyRVHolder holder = new EasyRVHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, position, getData(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EasyRVHolder holder, int position) {
        onBindData(holder, position, getData(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public T getData(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    protected abstract void onBindData(EasyRVHolder holder, int position, T item);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }
}
