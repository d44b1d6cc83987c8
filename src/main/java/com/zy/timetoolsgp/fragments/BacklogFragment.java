/*
 * Shows the list of BacklogBeans from BacklogMgr in a swipe-menu list where each row has edit and
 * delete actions. It also has an empty-state image, an add button that slides out of view while
 * the list scrolls, and VIP and support entries. All views and listeners are wired once, on the
 * first onVisible. After that, EventBus codes 700 and 810 to 812 reload the list, and 9999 updates
 * the VIP entry. mArrayList is the list shared with the adapter: reloads clear and refill it in
 * place and then ask the adapter to refresh.
 */
package com.zy.timetoolsgp.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.EditBacklogActivity;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.adapters.BacklogRvAdapter;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.dialogs.AddNewBacklogDialog;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import java.util.ArrayList;

public class BacklogFragment extends BaseFragment {

    private BacklogRvAdapter mBacklogRvAdapter;
    /**
     * The list handed to the adapter; refreshList refills this same instance so the adapter keeps
     * seeing current data.
     */
    private ArrayList<BacklogBean> mArrayList;
    private SwipeMenuListView mMenuListView;
    private ImageView addIv;
    private ImageView emptyIv;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_backlog;
    }

    @Override
    protected void initAllViews() {
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 810 || messageEvent.getCode() == 811 || messageEvent.getCode() == 812)
            refreshList();
        else if (messageEvent.getCode() == 700) {
            refreshList();
        } else if (messageEvent.getCode() == 9999) {
            refreshVipUi();
        }
    }

    private void refreshVipUi() {
        // The VIP entry is hidden once LocalDataMgr's IsVip flag is true and shown otherwise.
        rootView.findViewById(R.id.vip).setVisibility(LocalDataMgr.getInstance().IsVip ? View.GONE : View.VISIBLE);
    }

    private void refreshList() {
        // The adapter is null until the first onVisible runs refreshUI, so list events that arrive
        // earlier are ignored.
        if (mBacklogRvAdapter != null) {
            mArrayList.clear();
            mArrayList.addAll(BacklogMgr.getInstance().getRankBacklogBeans());
            // refreshData comes after the refill so the adapter redraws from the updated list.
            mBacklogRvAdapter.refreshData();
            checkIsEmpty();
        }
    }

    /**
     * One-time setup, guarded by firstShow in onVisible, so the listeners and adapter are not
     * created again on later shows.
     */
    private void refreshUI() {
        AppUtils.setStatusBarHeight(rootView.findViewById(R.id.custom_status_view));
        refreshVipUi();
        rootView.findViewById(R.id.vip).setOnClickListener(view -> {
            if (!LocalDataMgr.getInstance().IsVip) {
                Intent intent = new Intent(getReferenceActivity(), YearVipActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showToast(getString(R.string.is_vip));
            }
        });
        rootView.findViewById(R.id.kf).setOnClickListener(view -> {
            startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
        });
        addIv = rootView.findViewById(R.id.add_backlog);
        addIv.setOnClickListener(view -> {
            FirebaseEventUtils.sendEvent("click_add_backlog");
            AddNewBacklogDialog dialog = new AddNewBacklogDialog();
            dialog.show(getChildFragmentManager());
        });
        emptyIv = rootView.findViewById(R.id.empty_iv);
        emptyIv.setVisibility(View.GONE);
        mMenuListView = rootView.findViewById(R.id.backlog_rv);
        // Each row gets two swipe buttons in this order, edit then delete; the menu click listener
        // below relies on index 0 and 1 matching that order.
        SwipeMenuCreator swipeMenuCreator = menu -> {
            SwipeMenuItem editItem = new SwipeMenuItem(getSoftReferenceContext());
            editItem.setBackground(R.drawable.yellow_corner_bg);
            editItem.setWidth(DpiUtils.dipTopx(50));
            editItem.setTitle(getString(R.string.edit));
            editItem.setTitleSize(14);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getSoftReferenceContext());
            deleteItem.setBackground(R.drawable.red_corner_bg);
            deleteItem.setWidth(DpiUtils.dipTopx(50));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(14);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        };
        mArrayList = new ArrayList<>();
        mArrayList.addAll(BacklogMgr.getInstance().getRankBacklogBeans());
        mBacklogRvAdapter = new BacklogRvAdapter(getContext(), mArrayList, mMenuListView);
        mMenuListView.setMenuCreator(swipeMenuCreator);
        mMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            if (index == 0) {
                Intent intent = new Intent(getReferenceActivity(), EditBacklogActivity.class);
                // The bean at this position, taken from the adapter, is sent to the editor as the
                // "bean" extra.
                intent.putExtra("bean", mBacklogRvAdapter.getRealItemData(position));
                getReferenceActivity().startActivity(intent);
            } else if (index == 1) {
                // Deletion goes through BacklogMgr, and the list is then reloaded from it rather
                // than the row being removed locally.
                BacklogMgr.getInstance().deleteBean(mBacklogRvAdapter.getRealItemData(position));
                refreshList();
            }
            return false;
        });
        mMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            FirebaseEventUtils.sendEvent("click_db_list_item");
            Intent intent = new Intent(getSoftReferenceContext(), EditBacklogActivity.class);
            intent.putExtra("bean", mBacklogRvAdapter.getRealItemData(position));
            startActivity(intent);
        });
        // A drag or fling slides the add button out and returning to idle slides it back; isHide
        // stops repeated animations while the button is already in the target state.
        mMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //拖拽中 OR 惯性滑动，隐藏加号
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isHide)
                    hideAddIv();
                else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isHide)
                    showAddIv();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mMenuListView.setTypeDrs(false);
        mMenuListView.setAdapter(mBacklogRvAdapter);
        mMenuListView.mSwipeMenuAdapter.setBacklog(true);
        mMenuListView.mSwipeMenuAdapter.setBacklogOffset(DpiUtils.dipTopx(36));
        // The first load can be empty, so the list or the empty image is chosen right away.
        checkIsEmpty();
    }

    /**
     * True while the add button is hidden or sliding out; the scroll listener reads it.
     */
    boolean isHide = false;
    /**
     * The animator that is moving the add button; it is cancelled before a new one starts so two
     * animations never compete over translationX.
     */
    ObjectAnimator lObjectAnimator;

    private void hideAddIv() {
        isHide = true;
        if (lObjectAnimator != null)
            lObjectAnimator.cancel();
        // Starts from the current offset, so reversing direction mid-slide continues from where
        // the button is.
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        // Duration scales with the distance left over the full 67dp, up to 300 ms: from 0 it takes
        // 300 ms, and from 33.5dp out (67 - 33.5) / 67 * 300 = 150 ms.
        lObjectAnimator.setDuration((long) ((DpiUtils.dipTopx(67) - addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    private void showAddIv() {
        isHide = false;
        if (lObjectAnimator != null)
            lObjectAnimator.cancel();
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0);
        // The same scaling back toward 0: an offset of 67dp gives 300 ms and half of it gives 150
        // ms.
        lObjectAnimator.setDuration((long) ((addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    private void checkIsEmpty() {
        // An empty list hides the list view and shows the empty image; otherwise the reverse.
        if (mArrayList.isEmpty()) {
            mMenuListView.setVisibility(View.GONE);
            emptyIv.setVisibility(View.VISIBLE);
        } else {
            mMenuListView.setVisibility(View.VISIBLE);
            emptyIv.setVisibility(View.GONE);
        }
    }

    private boolean firstShow = true;

    @Override
    protected void onVisible() {
        // The status bar mode is applied on every show, before the one-time setup.
        AppUtils.setStatusBarMode(getReferenceActivity(), true);
        // The full setup runs only on the first show; later shows just reapply the status bar
        // mode.
        if (firstShow) {
            refreshUI();
            firstShow = false;
        }
    }

    @Override
    protected void onHide() {
    }
}
