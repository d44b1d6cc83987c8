// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * The adapter a SwipeMenuListView really shows: it wraps the app's adapter and puts each row view
 * into a SwipeMenuLayout with the row's menu.
 * <p>
 * Backlog lists have rows that begin with a date title (the "tittle" rows, collected by the app's
 * adapter through addTittleIndex while it binds them). With setBacklog(true) the menu of such a
 * row starts setBacklogOffset pixels below the row's top, so it sits beside the item and not
 * beside its title.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;
    private final Set<Integer> mTittleIndex = new HashSet<>();
    private boolean mBacklog = false;
    private int mBacklogOffset = 0;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mListView = listView;
    }

    public void clearTittleIndex() {
        mTittleIndex.clear();
    }

    public void addTittleIndex(int position) {
        mTittleIndex.add(position);
    }

    public void setBacklog(boolean backlog) {
        mBacklog = backlog;
    }

    public void setBacklogOffset(int offset) {
        mBacklogOffset = offset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.close();
            View content = mAdapter.getView(position, layout.getContentView(), parent);
            layout.setContentView(content);
        } else {
            View content = mAdapter.getView(position, null, parent);
            layout = new SwipeMenuLayout(parent.getContext(), content, mListView::onMenuItemClick);
        }
        if (!layout.hasMenu() && mListView.getMenuCreator() != null) {
            SwipeMenu menu = new SwipeMenu();
            mListView.getMenuCreator().create(menu);
            layout.setMenu(menu);
        }
        layout.setPosition(position);
        // Read after the wrapped adapter bound the row, since binding is what marks title rows.
        layout.setMenuTopOffset(mBacklog && mTittleIndex.contains(position) ? mBacklogOffset : 0);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
