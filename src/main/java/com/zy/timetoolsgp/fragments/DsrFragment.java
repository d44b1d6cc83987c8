/*
 * Shows the entries from DjsMg in one of two views: a swipe-menu list (model 1) or a ViewPager of
 * DetailFragment pages (model 2). The LiveData from LocalDataMgr.getDsr_Show_Model picks which one
 * is shown. Views are built only on the first onVisible. refreshUI sets up the header, calls
 * initMode1 and initMode2, and then observes the show model. After that, EventBus messages in
 * eventBusCall rebuild the list rows, the pager pages or the VIP banners. A 9999 message posts
 * mRunnable, which updates overdue rows in place and ticks the free-time countdown. Both add
 * buttons go through skipToEdit, which stops non-VIP users at 8 entries.
 */
package com.zy.timetoolsgp.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.zy.mylibrary.SwipeMenuCreator;
import com.zy.mylibrary.SwipeMenuItem;
import com.zy.mylibrary.SwipeMenuListView;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.DetailActivity;
import com.zy.timetoolsgp.activitys.EditDsrActivity;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.MonthVipActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.adapters.DjsListAdapter;
import com.zy.timetoolsgp.adapters.ViewPagerFragmentAdapter;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.Vip2Dialog;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DsrFragment extends BaseFragment {
    private ImageView leftIv;
    private ImageView model_iv;
    private SwipeMenuListView mMenuListView;
    private DjsListAdapter mListAdapter;
    /**
     * This list is handed to mListAdapter in initMode1, and refreshList rewrites it in place
     * before calling refreshData. When entries exist, row 0 is the top entry and row 1 may be a
     * null placeholder.
     */
    private ArrayList<DjsInfo> model_1_list = new ArrayList<>();
    /**
     * Holds one entry per pager page, in page order. Its size is the total shown in the indicator
     * text.
     */
    private ArrayList<DjsInfo> model_2_list = new ArrayList<>();
    private ImageView kf_iv;
    private ImageView addIv;

    private TextView tittle_tv;

    private View list_model_view;
    private View vp_model_view;
    private TextView indicator;
    private View model_2_free_layout;
    private View model_2_no_ad_layout;
    private CustomScrollViewPager model_2_vp;
    private ViewPagerFragmentAdapter mPagerAdapter;

    @Override
    public void eventBusCall(MessageEvent msg) {
        // Code 9999 is handled even before the views exist, because mRunnable checks mMenuListView
        // and mListAdapter for null and only logs in that case.
        if (msg.getCode() == 9999) {
            LogUtil.i("刷新首页");
            mHandler.post(mRunnable);
        } else if (firstShow) {
            // No views yet: the first onVisible builds them from the data as it is then.
            return;
        } else if (msg.getCode() == 10) {
            // Code 10 is also posted by the delete swipe action in initMode1. Both model views are
            // rebuilt here, and the title is worked out again from SHOW_CLASSIFY_ID.
            refreshList();
            resetModel2Vp();
            // A value of -1 means no classify filter, so the plain title is used. Otherwise the
            // name of the matching ClassifyBean is added after " · ". If no bean has that id, the
            // title stays as it was.
            if (LocalDataMgr.getInstance().SHOW_CLASSIFY_ID != -1) {
                for (ClassifyBean c : ClassifyMgr.getInstance().getClassifyBeans()) {
                    if (c.getId() == LocalDataMgr.getInstance().SHOW_CLASSIFY_ID) {
                        tittle_tv.setText(getString(R.string.dsr) + " · " + c.getName());
                        ViewUtils.setSingleLineTextView(tittle_tv);
                        break;
                    }
                }
            } else {
                tittle_tv.setText(getString(R.string.dsr));
            }

            // With no entries left to page through, this asks for list mode so the pager is not
            // left showing.
            if(DjsMg.getDjsListWithTop().isEmpty()){
                LocalDataMgr.getInstance().setDsrShowModel(1);
            }

        } else if (msg.getCode() == 700) {
            // List rows and the model-2 banners both depend on IsVip and ShowFreeItem, so both are
            // worked out again.
            refreshList();
            setModel2VipLayout();
        } else if (msg.getCode() == 401) {
            resetModel2Vp();
        }
    }

    /**
     * The order of steps matters: initMode1 and initMode2 must run before the observe call. The
     * observer may fire as soon as it is registered, and it uses model_2_free_layout, the pager
     * and the list views set up there.
     */
    private void refreshUI() {
        AppUtils.setStatusBarHeight(rootView.findViewById(R.id.custom_status_view));
        list_model_view = rootView.findViewById(R.id.list_model);
        vp_model_view = rootView.findViewById(R.id.vp_model);
        tittle_tv = rootView.findViewById(R.id.tittle_tv);

        if (LocalDataMgr.getInstance().SHOW_CLASSIFY_ID != -1) {
            for (ClassifyBean c : ClassifyMgr.getInstance().getClassifyBeans()) {
                if (c.getId() == LocalDataMgr.getInstance().SHOW_CLASSIFY_ID) {
                    tittle_tv.setText(getString(R.string.dsr) + " · " + c.getName());
                    ViewUtils.setSingleLineTextView(tittle_tv);
                    break;
                }
            }
        } else {
            tittle_tv.setText(getString(R.string.dsr));
        }

        leftIv = rootView.findViewById(R.id.left_iv);
        leftIv.setOnClickListener(v -> {
            LogUtil.i("显示抽屉菜单");
            FirebaseEventUtils.sendEvent("click_classify");
            // Posts code 11 for other EventBus subscribers; eventBusCall in this class has no
            // branch for that code.
            EventBus.getDefault().post(new MessageEvent(11));
        });
        model_iv = rootView.findViewById(R.id.model);
        model_iv.setOnClickListener(v -> {
            // Switching is refused while the list is empty; model_1_list only has rows when DjsMg
            // has entries.
            if(model_1_list == null || model_1_list.isEmpty()){
                ToastUtils.showToast(getString(R.string.cant_change_model));
                return;
            }

            FirebaseEventUtils.sendEvent("change_dsr_model");
            // Turns 1 into 2 and 2 into 1. The views change in the observer registered further
            // down, not here.
            int showModel = LocalDataMgr.getInstance().getDsr_Show_Model().getValue() == 1 ? 2 : 1;
            LocalDataMgr.getInstance().setDsrShowModel(showModel);
        });
        kf_iv = rootView.findViewById(R.id.kf);
        kf_iv.setOnClickListener(v -> {
            Intent intent = new Intent(getSoftReferenceContext(), KfActivity.class);
            startActivity(intent);
        });
        // Goes straight to skipToEdit and leaves finger_iv as it is, unlike add_dsr, which goes
        // through goToEdit.
        rootView.findViewById(R.id.add_card).setOnClickListener(v->{
            skipToEdit();
        });
        initMode1();
        initMode2();

        // Applies the show model to the views each time the LiveData gives a value. Model 1 uses
        // black header tints and status bar mode true; model 2 is the reverse.
        LocalDataMgr.getInstance().getDsr_Show_Model().observe(this, model -> {
            if (model == 1) {
                leftIv.setColorFilter(Color.BLACK);
                list_model_view.setVisibility(View.VISIBLE);
                vp_model_view.setVisibility(View.GONE);
                model_2_free_layout.setVisibility(View.GONE);
                model_2_no_ad_layout.setVisibility(View.GONE);
                model_iv.setImageResource(R.mipmap.model_2);
                kf_iv.setImageResource(R.mipmap.icon_kf_1);
                tittle_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                AppUtils.setStatusBarMode(getLifecycleActivity(),true);
            } else {

                // Model 2 with no entries asks for model 1 instead and returns before any model-2
                // view is shown, so the pager is not built empty here.
                if(DjsMg.getDjsListWithTop().isEmpty()){
                    LocalDataMgr.getInstance().setDsrShowModel(1);
                    return;
                }

                leftIv.setColorFilter(Color.WHITE);
                // The pager is rebuilt each time model 2 is applied, so its pages reflect the
                // current DjsMg data.
                resetModel2Vp();
                AppUtils.setStatusBarMode(getLifecycleActivity(),false);
                list_model_view.setVisibility(View.GONE);
                vp_model_view.setVisibility(View.VISIBLE);
                setModel2VipLayout();
                model_iv.setImageResource(R.mipmap.model_1);
                kf_iv.setImageResource(R.mipmap.icon_kf_2);
                tittle_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            }
        });

        addIv = rootView.findViewById(R.id.add_dsr);
        addIv.setOnClickListener(v -> goToEdit());
        // The finger hint is shown only when FirstInApp is set; goToEdit hides it on the first
        // add_dsr click.
        if (LocalDataMgr.getInstance().FirstInApp) {
            rootView.findViewById(R.id.finger_iv).setVisibility(View.VISIBLE);
            ViewUtils.fingerAnim(rootView.findViewById(R.id.finger_iv));
        } else {
            rootView.findViewById(R.id.finger_iv).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the swipe list. The creator adds three menu items per row, and their order fixes the
     * indexes the click listener relies on: 0 edit, 1 top, 2 delete. It then binds the adapter to
     * model_1_list and fills it.
     */
    private void initMode1() {
        mMenuListView = rootView.findViewById(R.id.djs_list);
        SwipeMenuCreator creator = menu -> {
            // 产生左滑菜单的条目
            SwipeMenuItem editItem = new SwipeMenuItem(getSoftReferenceContext());
            editItem.setBackground(R.drawable.yellow_corner_bg);
            editItem.setWidth(DpiUtils.dipTopx(50));
            editItem.setTitle(getString(R.string.edit));
            editItem.setTitleSize(13);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);

            SwipeMenuItem topItem = new SwipeMenuItem(getSoftReferenceContext());
            topItem.setBackground(R.color.colorAccent);
            topItem.setWidth(DpiUtils.dipTopx(50));
            topItem.setTitle(getString(R.string.top));
            topItem.setTitleSize(13);
            topItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(topItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getSoftReferenceContext());
            deleteItem.setBackground(R.drawable.red_corner_bg);
            deleteItem.setWidth(DpiUtils.dipTopx(50));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(13);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);

        };
        mMenuListView.setMenuCreator(creator);
        mMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            // index is the position of the menu item from the creator above; any index other than
            // 0 or 1 is treated as delete.
            switch (index) {
                case 0:
                    Intent intent = new Intent(getSoftReferenceContext(), EditDsrActivity.class);
                    intent.putExtra("show_ad", true);
                    // position is a list row, and rows can include the top entry and a
                    // placeholder, so getRealItemData maps the row to its entry.
                    intent.putExtra("djs_info", mListAdapter.getRealItemData(position));
                    getSoftReferenceContext().startActivity(intent);
                    break;
                case 1:
                    DjsInfo item = mListAdapter.getRealItemData(position);
                    // A null result is ignored, so nothing is pinned for a row that has no entry,
                    // such as the null placeholder row.
                    if (item != null) {
                        // Pins the entry through DjsMg and rebuilds only the list rows. No event
                        // is posted, so the pager keeps its old order until its next rebuild.
                        DjsMg.setTopId(item.id);
                        refreshList();
                    }
                    break;
                default:
                    DjsInfo deleteInfo = mListAdapter.getRealItemData(position);
                    if (deleteInfo != null) {
                        // Delete posts EventBus code 10 instead of calling refreshList, so the
                        // handler in this fragment rebuilds both the list and the pager, and other
                        // subscribers receive it too.
                        DjsMg.deleteInfoById(deleteInfo.id);
                        EventBus.getDefault().post(new MessageEvent(10));
                    }
                    break;
            }
            return false;
        });

        mMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            DjsInfo djsInfo = mListAdapter.getRealItemData(position);
            if (djsInfo != null) {
                FirebaseEventUtils.sendEvent("click_dsr_list_item");

                Intent intent = new Intent(getSoftReferenceContext(), DetailActivity.class);
                // The "curr" index points into this list: the top entry first, then
                // DjsMg.getDjsList(true). It is found by matching ids. For example, if the tapped
                // entry is the second one after the top entry, curr is 2. If no id matches, curr
                // stays 0.
                List<DjsInfo> infos = new ArrayList<>();
                infos.add(DjsMg.getTopInfo());
                infos.addAll(DjsMg.getDjsList(true));

                int defPos = 0;
                if (!infos.isEmpty()) {
                    for (DjsInfo info : infos) {
                        if (info.id == djsInfo.id) {
                            defPos = infos.indexOf(info);
                            break;
                        }
                    }
                }

                intent.putExtra("curr", defPos);
                getReferenceActivity().startActivity(intent);
            }
        });
        mMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than SCROLL_STATE_IDLE means the list is scrolling, so the add
                // button slides out. It slides back in once scrolling stops. The isHide flag stops
                // the same animation from restarting on repeated state changes.
                if (scrollState != SCROLL_STATE_IDLE && !isHide) {
                    hideAddIv();
                } else if (scrollState == SCROLL_STATE_IDLE && isHide) {
                    showAddIv();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // model_1_list is the list given to the adapter; later row changes are made by mutating it
        // and calling refreshData.
        mListAdapter = new DjsListAdapter(getSoftReferenceContext(), model_1_list);
        mListAdapter.setParentLv(mMenuListView);
        mMenuListView.setTypeDrs(true);
        mMenuListView.setAdapter(mListAdapter);
        refreshList();
    }

    /**
     * With any entries, row 0 is DjsMg.getTopInfo(). A null placeholder goes into row 1 for a
     * non-VIP user, or for a VIP user while SHOW_TIPS is true (it defaults to true). All of
     * getDjsList(true) follows. setExcludeIds({1}) marks the placeholder row, and null clears the
     * mark. Only non-VIP users with ShowFreeItem get the free item flag. For example, a non-VIP
     * user whose getDjsList(true) holds 3 entries gets 5 rows: top, null, e1, e2, e3. With no
     * entries the list is empty and hidden.
     */
    private void refreshList() {
        model_1_list.clear();
        mListAdapter.setShowFreeItem(false);
        mListAdapter.setHadOtherItem(false);
        if (DjsMg.getDjsList(false).size() > 0) {
            model_1_list.add(DjsMg.getTopInfo());
            mMenuListView.setExcludeIds(null);
            if (!LocalDataMgr.getInstance().IsVip && LocalDataMgr.getInstance().ShowFreeItem) {
                mListAdapter.setShowFreeItem(true);
                mListAdapter.setHadOtherItem(true);
                model_1_list.add(null);
                mMenuListView.setExcludeIds(new int[]{1});
            } else if (!LocalDataMgr.getInstance().IsVip) {
                mListAdapter.setShowFreeItem(false);
                mListAdapter.setHadOtherItem(true);
                model_1_list.add(null);
                mMenuListView.setExcludeIds(new int[]{1});
            } else {
                boolean needShow = SharedPreferencesUtil.getBoolean("SHOW_TIPS", true);
                if (needShow) {
                    mListAdapter.setHadOtherItem(true);
                    model_1_list.add(null);
                    mMenuListView.setExcludeIds(new int[]{1});
                }
            }
            model_1_list.addAll(DjsMg.getDjsList(true));
        }
        LogUtil.d("dsr数据更新 model_1_list.size=" + model_1_list.size());
        mListAdapter.refreshData();
        mMenuListView.setVisibility(model_1_list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Wires the two VIP banners, the page indicator and the pager's tap handling; resetModel2Vp
     * fills the pages later.
     */
    private void initMode2() {
        indicator = rootView.findViewById(R.id.indicator);
        model_2_free_layout = rootView.findViewById(R.id.free_layout);
        model_2_free_layout.setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("vip_item_3_click");
            Intent intent = new Intent(getContext(), MonthVipActivity.class);
            intent.putExtra("show_type", 2);
            startActivity(intent);
        });
        model_2_no_ad_layout = rootView.findViewById(R.id.no_ad_layout);
        model_2_no_ad_layout.setOnClickListener(v -> {
            FirebaseEventUtils.sendEvent("vip_item_4_click");
            startActivity(new Intent(getContext(), YearVipActivity.class));
            });
        model_2_vp = rootView.findViewById(R.id.detail_vp);
        model_2_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is 1-based: page index 0 of 5 pages reads "1/5".
                indicator.setText((position + 1) + "/" + model_2_list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Gets the paging touch slop in pixels, scaled for the device; the touch listener below
        // uses it to tell a tap from a swipe.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        model_2_vp.setOnTouchListener(new View.OnTouchListener() {
            float x = 0f;
            float y = 0f;
            int touchFlag = 0;

            // A gesture counts as a tap only if the latest ACTION_MOVE was under the slop
            // horizontally and moved at least as far horizontally as vertically, since each move
            // recomputes touchFlag from the down point. With a slop of 16 px, dx 5 and dy 3 is a
            // tap, while dx 5 and dy 10, or dx 20, is not. No move at all also counts as a tap.
            // Returning false lets the ViewPager still receive the events and swipe.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchFlag = 0;
                        x = event.getX();
                        y = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float xDiff = Math.abs(event.getX() - x);
                        float yDiff = Math.abs(event.getY() - y);
                        if (xDiff >= mTouchSlop || xDiff < yDiff) // 拉动的距离<最小滑动距离+x轴的位移<y轴上的位移
                        {
                            touchFlag = -1;
                        } else {
                            touchFlag = 0;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (touchFlag == 0) {
                            // The pager index matches the order of model_2_list, which comes from
                            // DjsMg.getDjsListWithTop().
                            int curr = model_2_vp.getCurrentItem();
                            Intent intent = new Intent(getSoftReferenceContext(), DetailActivity.class);
                            intent.putExtra("curr", curr);
                            getReferenceActivity().startActivity(intent);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    private int mTouchSlop;

    /**
     * Replaces the adapter with new DetailFragments, one per entry of getDjsListWithTop, under the
     * child FragmentManager, and jumps back to page 0, so the current page is lost on each
     * rebuild. Setting the offscreen limit to the page count keeps every page alive once it is
     * created.
     */
    private void resetModel2Vp() {
        mPagerAdapter = null;
        mPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        model_2_list.clear();

        model_2_list.addAll(DjsMg.getDjsListWithTop());

        for (DjsInfo info : model_2_list) {
            DetailFragment fragment = new DetailFragment();
            fragment.setDjsInfo(info);
            mPagerAdapter.addFragment(fragment);
        }
        model_2_vp.setOffscreenPageLimit(model_2_list.size());
        model_2_vp.setAdapter(mPagerAdapter);
        model_2_vp.setCurrentItem(0);
        indicator.setText("1" + "/" + model_2_list.size());
    }

    /**
     * Shows one banner only for non-VIP users in model 2: the free layout when ShowFreeItem is
     * set, otherwise the no-ad layout. A VIP user or model 1 hides both.
     */
    private void setModel2VipLayout() {
        if (!LocalDataMgr.getInstance().IsVip && LocalDataMgr.getInstance().Dsr_Show_Model.getValue() != 1) {
            if (!LocalDataMgr.getInstance().IsVip && LocalDataMgr.getInstance().ShowFreeItem) {
                model_2_free_layout.setVisibility(View.VISIBLE);
            } else if (!LocalDataMgr.getInstance().IsVip) {
                model_2_no_ad_layout.setVisibility(View.VISIBLE);
            }
        } else {
            model_2_free_layout.setVisibility(View.GONE);
            model_2_no_ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only in model 2 and returns early while the LiveData or its value is null.
     */
    private void refreshMode2FreeTime() {

        if (LocalDataMgr.getInstance().getDsr_Show_Model() == null || LocalDataMgr.getInstance().getDsr_Show_Model().getValue() == null) {
            return;
        }

        if (LocalDataMgr.getInstance().getDsr_Show_Model().getValue() == 2) {
            // Remaining time in ms is FreeTimeOver minus the time elapsed since StartPlayTime. For
            // example, FreeTimeOver 600000 with play started 550000 ms ago leaves 50000. Once the
            // result is 0 or less, the free banner is swapped for the no-ad banner.
            long sum = LocalDataMgr.getInstance().FreeTimeOver - (System.currentTimeMillis() - LocalDataMgr.getInstance().StartPlayTime);
            String time = TimeUtils.getTimerString(sum);
            ((TextView) model_2_free_layout.findViewById(R.id.free_time)).setText(time);
            if (sum <= 0) {
                model_2_free_layout.setVisibility(View.GONE);
                model_2_no_ad_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * mRunnable runs once per post and does not post itself again, so repeated refreshes need
     * repeated 9999 events.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            BacklogMgr.getInstance().checkIsRing();
            BacklogMgr.getInstance().checkIsOverTime();
            if (DjsMg.getDjsList(false).size() > 0 && mMenuListView != null && mListAdapter != null) {
                DjsMg.checkAllDjsAlert();
                List<Integer> overIds = DjsMg.checkAllDjsIsOvertime();
                if (overIds.size() > 0) {
                    for (int position : overIds) {
                        // overIds holds positions in getDjsList(true). Their rows are offset by
                        // the rows in front of the entries: +2 with a placeholder (top and null),
                        // +1 without. For example, overdue position 3 with a placeholder updates
                        // row 5. The bounds checks skip positions that no longer exist.
                        int pos = mListAdapter.getRealPosition(position);
                        if (mListAdapter.isHadOtherItem()) {
                            if (model_1_list.size() > position + 2 && DjsMg.getDjsList(true).size() > position) {
                                model_1_list.set(position + 2, DjsMg.getDjsList(true).get(position));
                            }
                        } else {
                            if (model_1_list.size() > position + 1 && DjsMg.getDjsList(true).size() > position) {
                                model_1_list.set(position + 1, DjsMg.getDjsList(true).get(position));
                            }
                        }
                        mListAdapter.refreshItem(pos, model_1_list.get(pos));
                    }
                }
                // Row 0 holds the top entry, so it is refreshed whenever one exists.
                if (DjsMg.getTopInfo() != null) {
                    mListAdapter.refreshItem(0, DjsMg.getTopInfo());
                }
                // Countdowns are ticked only while the adapter shows the free item, which
                // refreshList sets for a non-VIP user with ShowFreeItem.
                if (mListAdapter.getCount() > 0 && mListAdapter.isShowFreeItem()) {
                    mListAdapter.refreshFreeTime();
                    refreshMode2FreeTime();
                }
            } else {
                LogUtil.i("未刷新成功");
            }
        }
    };

    /**
     * One animator is shared by hide and show. Each cancels the running one, so the button carries
     * on from its current translationX instead of jumping.
     */
    ObjectAnimator lObjectAnimator;
    boolean isHide = false;

    /**
     * Slides the add button 67dp to the right. The duration scales with the distance still to go,
     * so a full slide takes 300 ms and one starting halfway takes 150 ms.
     */
    private void hideAddIv() {
        isHide = true;
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), DpiUtils.dipTopx(67));
        lObjectAnimator.setDuration((long) ((DpiUtils.dipTopx(67) - addIv.getTranslationX()) / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    /**
     * Slides the button back to 0. The duration is the current offset as a share of 67dp, times
     * 300 ms: fully hidden gives 300 ms, already at 0 gives 0 ms.
     */
    private void showAddIv() {
        isHide = false;
        if (lObjectAnimator != null) {
            lObjectAnimator.cancel();
        }
        lObjectAnimator = ObjectAnimator.ofFloat(addIv, "translationX", addIv.getTranslationX(), 0f);
        lObjectAnimator.setDuration((long) (addIv.getTranslationX() / DpiUtils.dipTopx(67) * 300));
        lObjectAnimator.start();
    }

    /**
     * When true, the next onVisible opens the editor once and clears the flag.
     */
    private boolean shouldGotoAddEdit = false;
    /**
     * Stays true until the first onVisible builds the views; while it is true, eventBusCall
     * ignores every code except 9999.
     */
    private boolean firstShow = true;

    @Override
    protected void onVisible() {

        if (LocalDataMgr.getInstance().getDsr_Show_Model() != null && LocalDataMgr.getInstance().getDsr_Show_Model().getValue() != null) {
            int value = LocalDataMgr.getInstance().getDsr_Show_Model().getValue();
            if (value == 1) {
                AppUtils.setStatusBarMode(getLifecycleActivity(), true);
            } else {
                AppUtils.setStatusBarMode(getLifecycleActivity(), false);
            }
        } else {
            AppUtils.setStatusBarMode(getLifecycleActivity(), false);
        }

        if (firstShow) {
            refreshUI();
            firstShow = false;
        }

        LogUtil.d("dsr 展示");

        if (shouldGotoAddEdit) {
            // Cleared before skipToEdit so the editor does not open again on the next visibility.
            shouldGotoAddEdit = false;
            skipToEdit();
        }

    }


    @Override
    protected void onHide() {

    }

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_dsr;
    }

    @Override
    protected void initAllViews() {

    }

    /**
     * Hides the first-run finger hint, then takes the same add path as add_card.
     */
    private void goToEdit(){
        rootView.findViewById(R.id.finger_iv).setVisibility(View.GONE);
        skipToEdit();
    }
    /**
     * VIP users always reach EditDsrActivity, started for result with request code 1022 on the
     * host activity, so the result goes to the activity rather than to this fragment. Non-VIP
     * users are stopped once getDjsList(false) holds 8 or more entries, with a toast and a
     * Vip2Dialog; at 7 entries the editor still opens. The click counter is increased and saved in
     * every case.
     */
    private void skipToEdit(){
        FirebaseEventUtils.sendEvent(FirebaseEventUtils.CLICK_ADD_EVENT_BTN);
        if (LocalDataMgr.getInstance().IsVip) {
            Intent intent = new Intent(getReferenceActivity(),EditDsrActivity.class);
            getReferenceActivity().startActivityForResult(intent,1022);
        } else {
            if (DjsMg.getDjsList(false).size() >= 8) {
                ToastUtils.showLongToast(getString(R.string.not_event_number));
                Vip2Dialog.newInstance(R.string.free_tips_2).show(getChildFragmentManager());
            } else {
                Intent intent = new Intent(getReferenceActivity(),EditDsrActivity.class);
                getReferenceActivity().startActivityForResult(intent,1022);
            }
        }
        LocalDataMgr.getInstance().TodayClickAddDsrTimes++;
        SharedPreferencesUtil.putInt("TodayClickAddDsrTimes", LocalDataMgr.getInstance().TodayClickAddDsrTimes);
    }

}
