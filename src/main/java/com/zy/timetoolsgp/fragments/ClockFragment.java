/*
 * Main clock page: it shows the running timer and the second timer, both fed by EventBus messages,
 * plus a swipeable list of tomato clocks loaded from TomatoMgr. The whole UI is bound lazily in
 * refreshUI the first time onVisible fires. Until then the view fields and mTomatoLvAdapter are
 * null, and event handlers skip the view updates. mBeanList is the list handed to the adapter, and
 * refreshList refills it in place whenever the manager's data may have changed, such as after a
 * delete or on codes 805 and 700. While the list scrolls, the add button slides off to the right
 * and returns when scrolling stops.
 */
package com.zy.timetoolsgp.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.EditTomatoActivity;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.SecondActivity;
import com.zy.timetoolsgp.activitys.TimerActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.adapters.TomatoLvAdapter;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.dialogs.AddNewClockDialog;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.services.TimerService;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.views.AutoScrollTextSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockFragment extends BaseFragment {

    private TextView timerTimeTv;
    private TextView timerNameTv;
    private TextView secondTimeTv;
    private SwipeMenuListView tomatoClockRv;
    private TomatoLvAdapter mTomatoLvAdapter;
    private List<TomatoClockBean> mBeanList = new ArrayList<>();
    private ImageView addIv;

    /**
     * Dispatches on the event code. 801 carries a map with a long "time" and an optional "name"
     * for the timer, and a null map resets it to zero with the default label. 802 carries the
     * second timer's time as a long. 804 carries a new bean, 805 and 700 reload the list, and 9999
     * follows a VIP change. The null checks cover events that arrive before refreshUI has bound
     * the views.
     */
    @Override
    public void eventBusCall(MessageEvent event) {
        if (event.getCode() == 801) {
            Map map = (Map) event.getData();
            if (map != null) {
                long time = (long) map.get("time");
                if (timerTimeTv != null)
                    timerTimeTv.setText(TimeUtils.getTimerString(time));
                String name = (String) map.get("name");
                if (timerNameTv != null && name != null)
                    timerNameTv.setText(name);
            } else {
                if (timerTimeTv != null)
                    timerTimeTv.setText(TimeUtils.getTimerString(0L));
                if (timerNameTv != null)
                    timerNameTv.setText(getString(R.string.timer));
            }
        } else if (event.getCode() == 802) {
            long time = (long) event.getData();
            if (secondTimeTv != null)
                secondTimeTv.setText(TimeUtils.getSecondTimeString(time));
        } else if (event.getCode() == 804) {
            TomatoClockBean bean = (TomatoClockBean) event.getData();
            // The bean goes to the manager even while the adapter does not exist yet, so the first
            // refreshList in refreshUI still picks it up.
            TomatoMgr.getInstance().addNewBean(bean);
            if (bean != null) {
                if (mTomatoLvAdapter != null) {
                    // Inserting at index 0 puts the new clock at the top of the shown list without
                    // reloading from the manager.
                    mBeanList.add(0, bean);
                    mTomatoLvAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.getCode() == 805) {
            refreshList();
        } else if (event.getCode() == 700) {
            refreshList();
        } else if (event.getCode() == 9999) {
            refreshVipUi();
        }
    }

    private void refreshVipUi() {
        // The VIP entry is shown only to users who are not VIP.
        rootView.findViewById(R.id.vip).setVisibility(LocalDataMgr.getInstance().IsVip ? View.GONE : View.VISIBLE);
    }

    private void refreshUI() {
        AppUtils.setStatusBarHeight(rootView.findViewById(R.id.custom_status_view));
        refreshVipUi();
        rootView.findViewById(R.id.vip).setOnClickListener(v -> {
            if (!LocalDataMgr.getInstance().IsVip) {
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
            } else {
                ToastUtils.showToast(getString(R.string.is_vip));
            }
        });

        rootView.findViewById(R.id.kf).setOnClickListener(v -> {
            startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
        });

        addIv = rootView.findViewById(R.id.add_clock);
        addIv.setOnClickListener(v -> showAddTomatoDialog());

        AutoScrollTextSwitcher autoScrollTextSwitcher = rootView.findViewById(R.id.auto_scroll_ts);
        autoScrollTextSwitcher.setText(getContext().getString(R.string.tomato_tips));
        autoScrollTextSwitcher.startAutoScroll();

        // Closing the tips stores show_tips_tomato as false; the default of true below keeps the
        // tips showing until the user has closed them once.
        rootView.findViewById(R.id.close).setOnClickListener(v -> {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.GONE);
            SharedPreferencesUtil.putBoolean("show_tips_tomato", false);
        });
        boolean tipsShow = SharedPreferencesUtil.getBoolean("show_tips_tomato", true);
        if (tipsShow) {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tips_layout).setVisibility(View.GONE);
        }

        secondTimeTv = rootView.findViewById(R.id.second_time_tv);
        rootView.findViewById(R.id.second_rl).setOnClickListener(v -> {
            startActivity(new Intent(getReferenceActivity(), SecondActivity.class));
            FirebaseEventUtils.sendEvent("click_mb");
        });
        timerNameTv = rootView.findViewById(R.id.timer_name_tv);
        timerTimeTv = rootView.findViewById(R.id.timer_time_tv);
        // TimerActivity receives TimerService's current timer bean under the "timer" extra.
        rootView.findViewById(R.id.timer_rl).setOnClickListener(v -> {
            Intent intent = new Intent(getReferenceActivity(), TimerActivity.class);
            intent.putExtra("timer", TimerService.getInstance().getTimerBean());
            startActivity(intent);
            FirebaseEventUtils.sendEvent("click_jsq");
        });

        tomatoClockRv = rootView.findViewById(R.id.tomato_clock_rv);
        // Each row gets two menu items in this order, edit then delete, and the click listener
        // below relies on indexes 0 and 1 matching that order.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem editItem = new SwipeMenuItem(getSoftReferenceContext());
            editItem.setBackground(R.drawable.yellow_corner_bg);
            editItem.setWidth(DpiUtils.dipTopx(50));
            editItem.setTitle(getString(R.string.edit));
            editItem.setTitleSize(14);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getSoftReferenceContext());
            deleteItem.setBackground(R.drawable.red_corner_bg);
            deleteItem.setWidth(DpiUtils.dipTopx(50));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(14);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        };
        // set creator
        tomatoClockRv.setMenuCreator(creator);
        // position is a displayed position, so the adapter maps it to the real item before an edit
        // or delete; a delete reloads the whole list from the manager.
        tomatoClockRv.setOnMenuItemClickListener((position, menu, index) -> {
            if (index == 0) {
                Intent intent = new Intent(getReferenceActivity(), EditTomatoActivity.class);
                intent.putExtra("bean", mTomatoLvAdapter.getRealItemData(position));
                getReferenceActivity().startActivity(intent);
            } else if (index == 1) {
                TomatoMgr.getInstance().deleteBean(mTomatoLvAdapter.getRealItemData(position));
                refreshList();
            }
            return false;
        });
        tomatoClockRv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // isHide keeps each animation from restarting on every scroll-state change: the
                // button hides once when scrolling starts and shows once when the list goes idle.
                if (scrollState != SCROLL_STATE_IDLE && !isHide) {
                    hideAddIv();
                } else if (scrollState == SCROLL_STATE_IDLE && isHide) {
                    showAddIv();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter is created after the menu listener that uses it, which works because that
        // listener only runs on a later tap.
        mTomatoLvAdapter = new TomatoLvAdapter(getContext(), mBeanList);

        tomatoClockRv.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent intent = new Intent(getReferenceActivity(), EditTomatoActivity.class);
            // Same position mapping as the menu, through getRealPosition, but the bean is read
            // from mBeanList directly.
            intent.putExtra("bean", mBeanList.get(mTomatoLvAdapter.getRealPosition(position)));
            getReferenceActivity().startActivity(intent);
        });

        tomatoClockRv.setTypeDrs(false);
        tomatoClockRv.setAdapter(mTomatoLvAdapter);
        // The list is first filled here, now that the adapter exists.
        refreshList();
    }

    private void showAddTomatoDialog() {
        FirebaseEventUtils.sendEvent("click_add_tomato");
        new AddNewClockDialog().show(getFragmentManager());
    }

    boolean isHide = false;
    ObjectAnimator lObjectAnimator;
    private void hideAddIv() {
        isHide = true;
        // Cancelling the previous animator stops it where it is, and the new one starts from the
        // current translationX, so a reversal mid-slide does not jump.
        if (lObjectAnimator != null)
            lObjectAnimator.cancel();
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        // The duration scales with the distance left. With 67dp equal to 201px, a button at 0 gets
        // 300 ms, and one already at 100.5px gets 150 ms.
        lObjectAnimator.setDuration((long) ((DpiUtils.dipTopx(67) - addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    private void showAddIv() {
        isHide = false;
        if (lObjectAnimator != null)
            lObjectAnimator.cancel();
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0);
        // Mirror of hideAddIv: from 201px back to 0 takes 300 ms, and from 0 it takes 0 ms.
        lObjectAnimator.setDuration((long) (addIv.getTranslationX() / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    /**
     * Does nothing until refreshUI has created the adapter; after that it refills mBeanList from
     * TomatoMgr in place and has the adapter redraw.
     */
    private void refreshList() {
        if (mTomatoLvAdapter != null) {
            mBeanList.clear();
            mBeanList.addAll(TomatoMgr.getInstance().getTomatoClockBeans());
            mTomatoLvAdapter.refreshData();
        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_clock;
    }

    /**
     * Left empty because binding happens in refreshUI on first visibility rather than when the
     * view is created.
     */
    @Override
    protected void initAllViews() {

    }

    /**
     * firstShow belongs to the fragment, not to the view; because rootView is reused when the view
     * is recreated, the bindings made once in refreshUI stay on it.
     */
    private boolean firstShow = true;
    @Override
    protected void onVisible() {
        // The status bar mode is reapplied on every show, while the UI is built only on the first.
        AppUtils.setStatusBarMode(getReferenceActivity(), true);
        if (firstShow) {
            refreshUI();
            firstShow = false;
        }
    }

    @Override
    protected void onHide() {

    }
}
