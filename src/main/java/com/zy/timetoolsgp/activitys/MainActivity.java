package com.zy.timetoolsgp.activitys;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.sheldonchen.itemdecorations.decorations.LinearLayoutDivider;
import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.LeftClassifyRvAdapter;
import com.zy.timetoolsgp.adapters.ViewPagerFragmentAdapter;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.dialogs.AddNewBacklogDialog;
import com.zy.timetoolsgp.dialogs.AddNewClassifyDialog;
import com.zy.timetoolsgp.dialogs.AddNewClockDialog;
import com.zy.timetoolsgp.dialogs.NewVersionDialog;
import com.zy.timetoolsgp.dialogs.PfDialog;
import com.zy.timetoolsgp.fragments.BacklogFragment;
import com.zy.timetoolsgp.fragments.ClockFragment;
import com.zy.timetoolsgp.fragments.DsrFragment;
import com.zy.timetoolsgp.fragments.MineFragment;
import com.zy.timetoolsgp.google.GoogleAdUtil;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.services.TimerService;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.NotificationUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.CustomScrollViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the add-category dialog only while it is open. Its dismiss callback sets this back to
     * null, and hadChoiceSystemPic reads it to deliver a picked image path.
     */
    AddNewClassifyDialog mAddNewClassifyDialog = null;
    private CustomScrollViewPager mScrollViewPager;
    private RadioGroup mTabRg;
    private DrawerLayout mDrawerLayout;
    private RecyclerView classify_rv;
    private DsrFragment mDsrFragment;
    private FrameLayout mAdLayout;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from the install-permission request. From Android O, installing from
        // unknown sources needs this app's own permission, so it is checked again here. Older
        // versions have no such per-app switch, so the install starts directly.
        if (requestCode == AppUtils.INSTALL_PACKAGES_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = MainApplication.getContext().getPackageManager().canRequestPackageInstalls();
                if (canInstall) {
                    //有安装权限
                    AppUtils.installAPKAction(this);
                } else {
                    //无安装权限
                    ToastUtils.showToast("未获得权限，无法安装最新版本");
                }

            } else {
                AppUtils.installAPKAction(MainActivity.this);
            }
        }
    }


    @Override
    public void setRootView() {

        // isIgnoringBatteryOptimizations only exists from API 23 (M). Below that,
        // changeCanRunBackground is not called and keeps whatever value it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constants.changeCanRunBackground(AppUtils.isIgnoringBatteryOptimizations(this));
        }
        setRootViewId(R.layout.activity_main);
        hideStatusView();
        // StartPlayTime is stamped on every launch, while FirstPlayTime is loaded from
        // preferences. A stored 0 means no first launch was ever recorded, so the current time is
        // saved once and kept from then on.
        LocalDataMgr.getInstance().StartPlayTime = System.currentTimeMillis();

        LocalDataMgr.getInstance().FirstPlayTime = SharedPreferencesUtil.getLong("FirstPlayTime", 0L);
        if (LocalDataMgr.getInstance().FirstPlayTime == 0) {
            /** 第一次进入 */
            LocalDataMgr.getInstance().FirstPlayTime = System.currentTimeMillis();
            SharedPreferencesUtil.putLong("FirstPlayTime", LocalDataMgr.getInstance().FirstPlayTime);
        }

        LogUtil.d("FirstPlayTime=" + LocalDataMgr.getInstance().FirstPlayTime);
        /** 检查通知栏权限 */
        new Handler().postDelayed(() -> {
            if (!NotificationUtil.checkPermission(mContext)) {
                NotificationUtil.getPermission(mActivity);
            }
        }, 2000L);

        AppUtils.startService(mContext);
        AppUtils.registerReceiver(mContext);
        MainApplication.addNetWorkListener();

    }

    @Override
    public void doSomethingOnCreate() {
        // Order matters: initView sets mTabRg and the pager, which checkIntent uses to switch
        // tabs. initFirstInto must also run before anything reads the default countdowns it seeds.
        initView();
        initFirstInto();
        checkIsShowCommentDialog();
        checkIntent(getIntent());
        checkShowUpdateDialog();

    }

    private void initFirstInto() {
        // Only on a first run, two sample countdowns are inserted into category 1, with
        // widget_year, widget_month and widget_date set to today's date. The Chinese-language
        // branch also sets hour and min, uses remindType 2 and puts the second date at Feb 12. The
        // other branch omits the time, uses remindType 1, moves the second date to Dec 24 and
        // marks it isTop 1.
        if (LocalDataMgr.getInstance().FirstInApp) {
            int[] numberToadyDate = TimeUtils.getNumberToadyDate();
            Map<String, Object> firstDsr = new HashMap<>();
            if (LocalDataMgr.getInstance().LANGUAGE.contains("zh")) {
                firstDsr.put("title", getString(R.string.default_dsr_tittle_1));
                firstDsr.put("year", 2022);
                firstDsr.put("month", 1);
                firstDsr.put("date", 1);
                firstDsr.put("hour", 9);
                firstDsr.put("min", 0);
                firstDsr.put("widget_year", numberToadyDate[0]);
                firstDsr.put("widget_month", numberToadyDate[1]);
                firstDsr.put("widget_date", numberToadyDate[2]);
                firstDsr.put("remindType", 2);
                firstDsr.put("repeatType", 1);
                firstDsr.put("isTop", 0);
                firstDsr.put("lastAlertTime", 0);
                firstDsr.put("defaultColor", "#82a8b0");
                firstDsr.put("textColor", "#ffffff");
                firstDsr.put("path", "");
                firstDsr.put("mipmap_id", 1);
                firstDsr.put("classify_id", 1);
                DjsMg.addDefaultDsr(this, firstDsr);

                Map<String, Object> secondDsr = new HashMap<>();
                secondDsr.put("title", getString(R.string.default_dsr_tittle_2));
                secondDsr.put("year", 2021);
                secondDsr.put("month", 2);
                secondDsr.put("date", 12);
                secondDsr.put("hour", 9);
                secondDsr.put("min", 0);
                secondDsr.put("widget_year", numberToadyDate[0]);
                secondDsr.put("widget_month", numberToadyDate[1]);
                secondDsr.put("widget_date", numberToadyDate[2]);
                secondDsr.put("remindType", 2);
                secondDsr.put("repeatType", 1);
                secondDsr.put("isTop", 0);
                secondDsr.put("lastAlertTime", 0);
                secondDsr.put("defaultColor", "#3f92ff");
                secondDsr.put("textColor", "#ffffff");
                secondDsr.put("path", "");
                secondDsr.put("mipmap_id", 3);
                secondDsr.put("classify_id", 1);
                DjsMg.addDefaultDsr(this, secondDsr);
            } else {
                firstDsr.put("title", getString(R.string.default_dsr_tittle_1));
                firstDsr.put("year", 2022);
                firstDsr.put("month", 1);
                firstDsr.put("date", 1);
                firstDsr.put("widget_year", numberToadyDate[0]);
                firstDsr.put("widget_month", numberToadyDate[1]);
                firstDsr.put("widget_date", numberToadyDate[2]);
                firstDsr.put("remindType", 1);
                firstDsr.put("repeatType", 1);
                firstDsr.put("isTop", 0);
                firstDsr.put("lastAlertTime", 0);
                firstDsr.put("defaultColor", "#82a8b0");
                firstDsr.put("textColor", "#ffffff");
                firstDsr.put("path", "");
                firstDsr.put("mipmap_id", 1);
                firstDsr.put("classify_id", 1);
                DjsMg.addDefaultDsr(this, firstDsr);

                Map<String, Object> secondDsr = new HashMap<>();
                secondDsr.put("title", getString(R.string.default_dsr_tittle_2));
                secondDsr.put("year", 2021);
                secondDsr.put("month", 12);
                secondDsr.put("date", 24);
                secondDsr.put("widget_year", numberToadyDate[0]);
                secondDsr.put("widget_month", numberToadyDate[1]);
                secondDsr.put("widget_date", numberToadyDate[2]);
                secondDsr.put("remindType", 1);
                secondDsr.put("repeatType", 1);
                secondDsr.put("isTop", 1);
                secondDsr.put("lastAlertTime", 0);
                secondDsr.put("defaultColor", "#3f92ff");
                secondDsr.put("textColor", "#ffffff");
                secondDsr.put("path", "");
                secondDsr.put("mipmap_id", 3);
                secondDsr.put("classify_id", 1);
                DjsMg.addDefaultDsr(this, secondDsr);
            }
            // The list is reloaded after both inserts so that get(0) sees them. The first entry
            // returned by getDjsList(false) then becomes the top countdown.
            DjsMg.reGetData();
            DjsMg.setTopId(DjsMg.getDjsList(false).get(0).id);
        }

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void eventBusCall(MessageEvent event) {

        switch (event.getCode()) {

            // Code 700 hides the banner in mAdLayout, but only when the user is VIP; otherwise the
            // event does nothing here.
            case 700:
                if (LocalDataMgr.getInstance().IsVip) {
                    GoogleAdUtil.getInstance().hideBanner(mAdLayout);
                }
                break;

            case 900:

                // The payload is read as a map with keys "tittle" (spelled that way) and "body".
                // It is shown as a high-importance notification under a random id, so repeated
                // events do not replace each other. A null payload is ignored.
                Map data = (Map) event.getData();
                if (data != null) {
                    NotificationUtil.sendNotification((String) data.get("tittle"), (String) data.get("body"), NotificationUtil.getRandomId(), NotificationManager.IMPORTANCE_HIGH, true, true, null);
                }

                break;
            // Codes 20 and 10 both rebuild the drawer's category list, so the counts shown there
            // follow data changes. showClassify below posts code 10 itself.
            case 20:
            case 10:
                initClassifyRv();
                break;

            case 1001:
                if (mScrollViewPager.getCurrentItem() == 0) {
                    FirebaseEventUtils.sendEvent("native_click_dsr");
                } else if (mScrollViewPager.getCurrentItem() == 1) {
                    FirebaseEventUtils.sendEvent("native_click_tmt");
                } else if (mScrollViewPager.getCurrentItem() == 2) {
                    FirebaseEventUtils.sendEvent("native_click_todo");
                }
                break;
            // Code 601 re-runs the update check, which shows the dialog if newer version data has
            // arrived since launch. It then logs the same per-page event as 1001.
            case 601:
                checkShowUpdateDialog();
                if (mScrollViewPager.getCurrentItem() == 0) {
                    FirebaseEventUtils.sendEvent("native_click_dsr");
                } else if (mScrollViewPager.getCurrentItem() == 1) {
                    FirebaseEventUtils.sendEvent("native_click_tmt");
                } else if (mScrollViewPager.getCurrentItem() == 2) {
                    FirebaseEventUtils.sendEvent("native_click_todo");
                }
                break;
            case 11:
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any page change.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {


            case R.id.dsr:
                // Unlike the radio-group listener, these calls pass true to animate the change,
                // and they send no analytics event.
                mScrollViewPager.setCurrentItem(0, true);

                break;
            case R.id.jsq:
                mScrollViewPager.setCurrentItem(1, true);
                break;
            case R.id.db:
                mScrollViewPager.setCurrentItem(2, true);
                break;
            case R.id.wd:
                mScrollViewPager.setCurrentItem(3, true);
                break;

            default:
                break;
        }
    }

    private void initView() {
        mAdLayout = findViewById(R.id.ad_fl);
        mAdLayout.setVisibility(View.GONE);
        mScrollViewPager = findViewById(R.id.content_vp);
        // setScroll(false) is applied before the pages are attached; page changes below come from
        // the tab group and clicks.
        mScrollViewPager.setScroll(false);


        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new DsrFragment());
        adapter.addFragment(new ClockFragment());
        adapter.addFragment(new BacklogFragment());
        adapter.addFragment(new MineFragment());
        mScrollViewPager.setAdapter(adapter);
        // A limit of 4 is more than the three other pages, so all four fragments stay created
        // while switching tabs.
        mScrollViewPager.setOffscreenPageLimit(4);

        mTabRg = findViewById(R.id.bottom_rg);

        // Each tab maps to a fixed pager index (dsr 0, jsq 1, db 2, wd 3), matching the order the
        // fragments were added above.
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.dsr:
                    FirebaseEventUtils.sendEvent("click_home_dsr");
                    mScrollViewPager.setCurrentItem(0);
                    break;
                case R.id.jsq:
                    FirebaseEventUtils.sendEvent("click_home_jsq");
                    mScrollViewPager.setCurrentItem(1);
                    break;
                case R.id.db:
                    FirebaseEventUtils.sendEvent("click_home_db");
                    mScrollViewPager.setCurrentItem(2);
                    break;
                case R.id.wd:
                    FirebaseEventUtils.sendEvent("click_home_wd");
                    mScrollViewPager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        });

        // Checking the first child fires the listener above, so start-up sends click_home_dsr and
        // shows page 0. checkIntent later selects tabs the same way, by child index.
        mTabRg.check(mTabRg.getChildAt(0).getId());

        mDrawerLayout = findViewById(R.id.drawer_layout);
        AppUtils.setStatusBarHeight(findViewById(R.id.custom_status_view_2));

        // An empty click listener on the drawer panel; it makes the panel consume taps.
        findViewById(R.id.left_layout).setOnClickListener(v -> {

        });

        initClassifyRv();

        findViewById(R.id.edit_classify_ll).setOnClickListener(v -> {
            safedk_MainActivity_startActivity(this, new Intent(mContext, EditClassifyActivity.class));
        });

        findViewById(R.id.add_classify_ll).setOnClickListener(v -> {

            // A new dialog instance is taken and stored on each tap. Its dismiss callback clears
            // the field, so a picture result that arrives after closing is dropped in
            // hadChoiceSystemPic.
            mAddNewClassifyDialog = AddNewClassifyDialog.getInstance();

            mAddNewClassifyDialog.setAddNewClassifyAction(new AddNewClassifyDialog.AddNewClassifyAction() {

                @Override
                public void choiceSystemPic() {
                    gotoChoiceSystemPic();
                }

                @Override
                public void dismiss() {
                    mAddNewClassifyDialog = null;
                }
            });

            mAddNewClassifyDialog.show(getSupportFragmentManager());


        });

    }

    private void checkIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {

            // -1 is the default meaning "no channel_id extra" (NotificationUtil sets it). Any other
            // value first clears that notification.
            int channelId = intent.getIntExtra("channel_id", -1);
            if (channelId != -1) {
                NotificationUtil.cancelNotification(channelId);

                // Notification id 123 selects the timer tab (child 1). It then opens TimerActivity
                // with the TimerService's current timer bean and time_is_up set to true.
                if (channelId == 123) {
                    mTabRg.check(mTabRg.getChildAt(1).getId());
                    Intent timerActIntent = new Intent(mContext, TimerActivity.class);
                    timerActIntent.putExtra("timer", TimerService.getInstance().getTimerBean());
                    timerActIntent.putExtra("time_is_up", true);
                    safedk_MainActivity_startActivity(this, timerActIntent);
                }
            }

        } else {
            LogUtil.d("uri:" + uri);

            String scheme = uri.getScheme();
            String tab = uri.getHost();

            if ("widget".equals(scheme)) {
                if ("tmt".equals(tab)) {
                    mTabRg.check(mTabRg.getChildAt(1).getId());
                    String action = uri.getQueryParameter("action");
                    if ("add_tmt".equals(action)) {

                        new AddNewClockDialog().show(getSupportFragmentManager());

                    } else if ("start_tmt".equals(action)) {
                        // curr is read as a position in the tomato clock list. For example, curr=2
                        // opens the third clock. An empty parameter or an empty list opens
                        // nothing.
                        String id = uri.getQueryParameter("curr");

                        if (!TextUtils.isEmpty(id)) {
                            if (!TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
                                TomatoClockBean bean = TomatoMgr.getInstance().getTomatoClockBeans().get(Integer.parseInt(id));
                                Intent intentStartClock = new Intent(this, TomatoActivity.class);
                                intentStartClock.putExtra("bean", bean);
                                safedk_MainActivity_startActivity(this, intentStartClock);
                            }
                        }

                    } else if ("edit_tmt".equals(action)) {
                        String id = uri.getQueryParameter("curr");
                        if (!TextUtils.isEmpty(id)) {
                            if (!TomatoMgr.getInstance().getTomatoClockBeans().isEmpty()) {
                                TomatoClockBean bean = TomatoMgr.getInstance().getTomatoClockBeans().get(Integer.parseInt(id));
                                Intent intentStartClock = new Intent(this, EditTomatoActivity.class);
                                intentStartClock.putExtra("bean", bean);
                                safedk_MainActivity_startActivity(this, intentStartClock);
                            }
                        }
                    } else if ("show_timer".equals(action)) {
                        // Same as the notification path for id 123, except the timer tab was
                        // already selected by the tmt host above.
                        Intent timerActIntent = new Intent(mContext, TimerActivity.class);
                        timerActIntent.putExtra("timer", TimerService.getInstance().getTimerBean());
                        timerActIntent.putExtra("time_is_up", true);
                        safedk_MainActivity_startActivity(this, timerActIntent);
                    }
                } else if ("todo".equals(tab)) {

                    mTabRg.check(mTabRg.getChildAt(2).getId());

                    String action = uri.getQueryParameter("action");

                    if ("add_todo".equals(action)) {

                        new AddNewBacklogDialog().show(getSupportFragmentManager());

                    } else if ("edit_todo".equals(action)) {
                        // curr indexes the ranked backlog list returned by getRankBacklogBeans,
                        // not a stored id. An empty list or parameter skips the edit screen.
                        String id = uri.getQueryParameter("curr");

                        if (!TextUtils.isEmpty(id)) {
                            if (!BacklogMgr.getInstance().getRankBacklogBeans().isEmpty()) {
                                BacklogBean backlogBean = BacklogMgr.getInstance().getRankBacklogBeans().get(Integer.parseInt(id));
                                Intent backlogIntent = new Intent(this, EditBacklogActivity.class);
                                backlogIntent.putExtra("bean", backlogBean);
                                safedk_MainActivity_startActivity(this, backlogIntent);
                            }
                        }

                    }

                } else if ("dsr".equals(tab)) {

                    mTabRg.check(mTabRg.getChildAt(0).getId());

                    String action = uri.getQueryParameter("action");

                    if ("show_dsr".equals(action)) {

                        String curr = uri.getQueryParameter("curr");
                        // A widget row names its countdown by id: it opens on that countdown's
                        // page, under all categories when the chosen one does not hold it.
                        String id = uri.getQueryParameter("id");
                        // When no id is given, row stays null and the link's own curr is used
                        // unchanged.
                        DjsInfo row = TextUtils.isEmpty(id) ? null : DjsMg.getInfoById(Integer.parseInt(id));
                        if (row != null) {
                            // SHOW_CLASSIFY_ID -1 means all categories are shown. Example: the
                            // screen shows category 2 and the row is in category 1, so
                            // showClassify(-1) widens the list. The row can then be found in
                            // getDjsListWithTop.
                            if (LocalDataMgr.getInstance().SHOW_CLASSIFY_ID != -1 && row.classify_id != LocalDataMgr.getInstance().SHOW_CLASSIFY_ID) {
                                showClassify(-1);
                            }
                            List<DjsInfo> pages = DjsMg.getDjsListWithTop();
                            // The loop overrides curr with the row's position in the visible list.
                            // If the row sits at index 3, curr becomes "3". If the row is not
                            // found, the link's curr is kept.
                            for (int i = 0; i < pages.size(); i++) {
                                if (pages.get(i).id == row.id) curr = String.valueOf(i);
                            }
                        }

                        if (!TextUtils.isEmpty(curr)) {

                            Intent detailIntent = new Intent(this, DetailActivity.class);
                            detailIntent.putExtra("curr", Integer.parseInt(curr));
                            safedk_MainActivity_startActivity(this, detailIntent);
                        }

                    } else if ("add_dsr".equals(action)) {

                        safedk_MainActivity_startActivity(this, new Intent(this, EditDsrActivity.class));

                    } else if ("choice_2x2_dsr".equals(action)) {

                        // The widget id from the link is passed through to the picker screen as
                        // is.
                        int widgetId = Integer.parseInt(uri.getQueryParameter("widget_id"));

                        Intent choiceIntent = new Intent(this, Widget2x2DsrChoiceActivity.class);
                        choiceIntent.putExtra("widget_id", widgetId);
                        safedk_MainActivity_startActivity(this, choiceIntent);

                    } else if ("set_2x2_dsr".equals(action)) {
                        int widgetId = Integer.parseInt(uri.getQueryParameter("widget_id"));
                        // A widget id of 0 is skipped. A widget with no stored 2x2 info is also
                        // skipped, so the style screen always gets both extras.
                        if (widgetId != 0) {
                            Intent styleIntent = new Intent(this, Widget2x2DsrStyleActivity.class);
                            WidgetModelBean widgetInfo = WidgetMgr.getInstance().getWidget2x2InfoById(widgetId);
                            if (widgetInfo != null) {
                                styleIntent.putExtra("widget_info", widgetInfo);
                                styleIntent.putExtra("widget_id", widgetId);
                                safedk_MainActivity_startActivity(this, styleIntent);
                            }
                        }
                    }

                }

            }

        }


    }

    /**
     * The first launch only records its timestamp. On a later launch on a different day, the
     * rating dialog is shown once and the flag blocks it for good. Example: first opened Monday,
     * reopened Monday, nothing shows; reopened Tuesday, it shows, then never again.
     */
    private void checkIsShowCommentDialog() {

        long firstIntoDate = SharedPreferencesUtil.getLong("first_into_date", 0);
        if (firstIntoDate == 0) {
            SharedPreferencesUtil.putLong("first_into_date", System.currentTimeMillis());
        } else {
            boolean isToday = TimeUtils.isToday(firstIntoDate);
            boolean hadShow = SharedPreferencesUtil.getBoolean("had_show_comment_dialog", false);
            if (!isToday && !hadShow) {
                SharedPreferencesUtil.putBoolean("had_show_comment_dialog", true);
                PfDialog.newInstance().show(getSupportFragmentManager());
            }

        }

    }

    private void checkShowUpdateDialog() {
        LogUtil.d("检查更新");
        // sCheckUpdateBean is static and stays null until a check result is stored. The dialog
        // appears only for a successful result whose app_version is above the installed version
        // code. For example, 12 against 11 shows it, while 11 against 11 does not.
        if (Constants.sCheckUpdateBean != null) {

            if (Constants.sCheckUpdateBean.isIs_success() && Constants.sCheckUpdateBean.getData() != null) {
                LogUtil.d("检查更新:" + AppUtils.getVersionCode(mContext));
                LogUtil.d("检查更新:" + Constants.sCheckUpdateBean.toString());
                if (Constants.sCheckUpdateBean.getData().getApp_version() > AppUtils.getVersionCode(mContext)) {
                    NewVersionDialog.newInstance().show(getSupportFragmentManager());
                }
            }
        }


    }

    private void initClassifyRv() {

        // The RecyclerView lookup, padding, layout manager and divider are applied only on the
        // first call. Later calls only swap in a fresh adapter, so the divider is not added twice.
        if (classify_rv == null) {
            classify_rv = findViewById(R.id.classify_rv);
            int padding = DpiUtils.dipTopx(15);
            classify_rv.setPadding(padding, padding, padding, padding);
            classify_rv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            new LinearLayoutDivider.Builder()
                    .setDividerThickness(DpiUtils.dipTopx(10))
                    .apply(classify_rv);
        }

        List<ClassifyBean> classifyBeansWithEventNumber = ClassifyMgr.getInstance().getClassifyBeansWithEventNumber();

        // A synthetic "all" entry with id -1 is put at index 0, counting every countdown. Real
        // categories therefore start at position 1.
        ClassifyBean bean = new ClassifyBean();
        bean.setId(-1);
        bean.setName(getString(R.string.all));
        bean.setClassify_ico_path("R.mipmap.head_1");
        bean.setDjs_number(DjsMg.getAllCount());

        classifyBeansWithEventNumber.add(0, bean);

        LeftClassifyRvAdapter adapter = new LeftClassifyRvAdapter(mContext, classifyBeansWithEventNumber, R.layout
                .item_left_calssify);

        // Positions 1 to 4 send a fixed analytics event each; position 0 and positions past 4 send
        // none. Every click switches the shown category to the item's id and closes the drawer.
        adapter.setOnItemClickListener((view, position, item) -> {
            if (position == 1) {

                FirebaseEventUtils.sendEvent("click_classify_life");
            } else if (position == 2){

                FirebaseEventUtils.sendEvent("click_classify_anniversary");
            } else if (position == 3){

                FirebaseEventUtils.sendEvent("click_classify_birthday");
            } else if (position == 4){

                FirebaseEventUtils.sendEvent("click_classify_work");
            }
            showClassify(item.getId());
            mDrawerLayout.closeDrawers();

        });
        classify_rv.setAdapter(adapter);
    }

    /** Shows one category's countdowns (-1: all of them). */
    private void showClassify(int id) {
        // The choice is kept both in memory and in preferences under SHOW_CLASSIFY_ID. The
        // countdown list is then refreshed before anyone is notified.
        LocalDataMgr.getInstance().SHOW_CLASSIFY_ID = id;
        SharedPreferencesUtil.putInt("SHOW_CLASSIFY_ID", id);
        DjsMg.refreshShowClassify();

        // Code 10 is also handled by this activity's eventBusCall, which rebuilds the drawer list
        // with the new counts.
        EventBus.getDefault().post(new MessageEvent(10));
    }

    @Override
    public void onBackPressed() {
        //返回到home状态（就像按Home一样）
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 设置Flag
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // super.onBackPressed is never called, so Back does not finish this activity. The
        // home-category intent just brings the launcher to the front.
        intent.addCategory(Intent.CATEGORY_HOME);
        safedk_MainActivity_startActivity(this, intent);



    }

    @Override
    public void hadChoiceSystemPic(String path) {
        // The base handling runs first; then the path is passed on to the add-category dialog.
        super.hadChoiceSystemPic(path);

        // The dialog may be gone by now (dismissed, or this screen recreated).
        if (mAddNewClassifyDialog != null) mAddNewClassifyDialog.setClassify_mipmap_path(path);
    }

    /**
     * Every activity launch in this class goes through here. It writes a fixed trace line through
     * the imported Logger, ignores a null intent, and otherwise calls startActivity.
     */
    public static void safedk_MainActivity_startActivity(MainActivity mainActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        mainActivity.startActivity(intent);
    }
}
