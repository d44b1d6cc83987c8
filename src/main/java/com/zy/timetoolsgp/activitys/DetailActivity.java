/*
 * Shows the DjsInfo entries as swipeable full-screen pages. The entry DjsMg reports as top comes
 * first, followed by the rest, with a "current/total" title above them. Intent extras choose the
 * start page and whether the visit is counted and may show an interstitial ad. refreshUI reloads
 * the list from DjsMg, and refreshVp builds one DetailFragment per entry. Bottom buttons act on
 * the current entry: they open editors, share a bitmap from its fragment after a
 * storage-permission check, or make it the top entry. Edit results and event-bus messages patch
 * mDjsList and the fragments in place, and currItem ties the title, the list index and the pager
 * position together.
 */
package com.zy.timetoolsgp.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.ViewPagerFragmentAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.fragments.DetailFragment;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.StatusBarCompat;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DetailActivity extends BaseActivity implements View.OnClickListener{

    CustomScrollViewPager mViewPager;
    LinearLayout bottomLl;
    ViewPagerFragmentAdapter mPagerAdapter;
    /**
     * Same order as the pager's pages: index 0 is DjsMg.getTopInfo(), then DjsMg.getDjsList(true).
     */
    List<DjsInfo> mDjsList = new ArrayList<>();
    /**
     * Index into both mDjsList and the adapter, kept equal to the pager position by onPageSelected
     * and clamped into range by refreshVp.
     */
    int currItem = 0;
    /**
     * Read only by onBackPressed, to choose between opening MainActivity and the default back.
     */
    boolean fromWidget = false;
    /**
     * Taken from the "show_ad" extra, which defaults to true when absent.
     */
    boolean showItAd = true;

    TextView detail_top;
    TextView pageTittleTv;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
        // checkIntent refreshes only without the ad flag; the pager must reach the new page either
        // way.
        if(showItAd){
            refreshUI();
        }
    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_detail);
        mViewPager = rootView.findViewById(R.id.detail_vp);
        bottomLl = rootView.findViewById(R.id.bottom_ll);
        rootView.findViewById(R.id.detail_edit).setOnClickListener(this);
        rootView.findViewById(R.id.detail_share).setOnClickListener(this);
        rootView.findViewById(R.id.detail_bg).setOnClickListener(this);
        rootView.findViewById(R.id.detail_widget).setOnClickListener(this);
        rootView.findViewById(R.id.detail_diary).setOnClickListener(this);
        detail_top = bottomLl.findViewById(R.id.detail_top);
        detail_top.setOnClickListener(this);
        pageTittleTv = rootView.findViewById(R.id.page_tittle);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        RelativeLayout topRl = rootView.findViewById(R.id.top_rl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topRl.getLayoutParams();
        // Top margin = status bar height + 10dp in pixels; e.g. a 72px status bar at density 3
        // gives 72 + 30 = 102px, so the bar clears the hidden status view.
        layoutParams.setMargins(0, StatusBarCompat.getStatusBarHeight(mContext)+ DpiUtils.dipTopx(10.0F),0,0);
        topRl.setLayoutParams(layoutParams);
    }

    @Override
    public void doSomethingOnCreate() {
        // Must run before refreshUI so currItem holds the requested page; with "show_ad" false,
        // checkIntent already calls refreshUI, so the pages are built from both places.
        checkIntent(getIntent());
        AppUtils.setStatusBarMode(this,false);
        hideStatusView();
        refreshUI();
    }

    private void checkIntent(Intent intent){
        // A null intent keeps the previous currItem and showItAd.
        if(intent == null){
            return;
        }
        currItem = intent.getIntExtra("curr",0);
        showItAd = intent.getBooleanExtra("show_ad",true);
        LogUtil.i("是否弹广告："+showItAd);
        if(showItAd){
            // The ad shows only while the day's counter is 0, so only the first counted visit
            // shows one: counter 0 shows the ad and becomes 1, counter 1 shows none and becomes 2.
            if(LocalDataMgr.getInstance().TodayClickDsrDetailTimes == 0){
                AppLovinAdUtil.getInstance().showInterstitialAd(mActivity,null,true);
            }
            LocalDataMgr.getInstance().TodayClickDsrDetailTimes++;
            // Persisted so the count survives restarts.
            SharedPreferencesUtil.putInt("TodayClickDsrDetailTimes", LocalDataMgr.getInstance().TodayClickDsrDetailTimes);
        }else{
            refreshUI();
        }
    }

    private void refreshUI() {
        mDjsList.clear();
        // If DjsMg has no entries the list stays empty and the activity leaves via onBackPressed.
        if(DjsMg.getDjsList(false).size() > 0){
            mDjsList.add(DjsMg.getTopInfo());
            mDjsList.addAll(DjsMg.getDjsList(true));
        }
        if(mDjsList.isEmpty()){
            onBackPressed();
            return;
        }
        // The title is 1-based, so currItem 0 of 3 entries reads "1/3"; currItem is not clamped
        // until refreshVp.
        pageTittleTv.setText((currItem + 1) + "/" + mDjsList.size());
        pageTittleTv.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currItem = position;
                pageTittleTv.setText((currItem + 1) + "/" + mDjsList.size());
                if(mDjsList.get(currItem) == null || DjsMg.getTopInfo() == null){
                    return;
                }
                // Entries are matched by id, so the button reads "toped" only on the top entry's
                // page.
                if(mDjsList.get(currItem).id == DjsMg.getTopInfo().id){
                    detail_top.setText(mContext.getString(R.string.toped));
                }else{
                    detail_top.setText(mContext.getString(R.string.top));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshVp();
    }

    private void refreshVp() {
        // A fresh adapter is built on every call, replacing the old one and its fragments.
        mPagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        for(DjsInfo djsInfo:mDjsList){
            DetailFragment detailFragment = new DetailFragment();
            detailFragment.setDjsInfo(djsInfo);
            mPagerAdapter.addFragment(detailFragment);
        }

        // A limit equal to the page count keeps every page's fragment attached, which the
        // getItem(currItem) casts elsewhere work on.
        mViewPager.setOffscreenPageLimit(mDjsList.size());
        mViewPager.setAdapter(mPagerAdapter);
        currItem = Math.max(0,currItem);
        // Clamps into [0, size-1]; e.g. currItem 5 with 3 entries becomes 2, and -1 becomes 0.
        currItem = Math.min(mDjsList.size() - 1, currItem);
        mViewPager.setCurrentItem(currItem);
        if(mDjsList.get(currItem) == null || DjsMg.getTopInfo() == null){
            return;
        }
        if(mDjsList.get(currItem).id == DjsMg.getTopInfo().id){
            detail_top.setText(mContext.getString(R.string.toped));
        }else{
            detail_top.setText(mContext.getString(R.string.top));
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // 401 swaps the current entry's background, 3 rebuilds the pager from the current mDjsList
        // without reloading DjsMg, and 2100 replaces entries whose id matches the event's DjsInfo.
        if (event.getCode() == 401) {
            // The payload is expected to be a Map carrying "detail_bg_id".
            Map<String,String> data = (Map<String,String>) event.getData();
            LogUtil.d("切换背景");
            mDjsList.get(currItem).detail_bg_id = data.get("detail_bg_id");
            ((DetailFragment)mPagerAdapter.getItem(currItem)).resetImg(data.get("detail_bg_id"));
        } else if (event.getCode() == 3) {
            refreshVp();
        } else if (event.getCode() == 2100) {
            DjsInfo djsInfo = (DjsInfo) event.getData();
            for(DjsInfo info:mDjsList){
                if(info.id == djsInfo.id){
                    int index = mDjsList.indexOf(info);
                    // List.set does not change the list's size, so replacing inside the for-each
                    // loop does not break the iteration; the fragments keep their old DjsInfo.
                    mDjsList.set(index,djsInfo);
                }
            }
        }
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils treats as repeats are dropped before any branch runs.
        if(ViewUtils.isRepeatClick()){
            return;
        }
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.detail_bg:
                FirebaseEventUtils.sendEvent("click_dsr_detail_bg");
                Intent intent = new Intent(this, EditDsrStyleActivity.class);
                intent.putExtra("djs_info", mDjsList.get(currItem));
                safedk_DetailActivity_startActivity(this, intent);
                break;
            case R.id.detail_edit:
                FirebaseEventUtils.sendEvent("click_dsr_detail_edit");
                Intent editIntent = new Intent(this, EditDsrActivity.class);
                editIntent.putExtra("djs_info", mDjsList.get(currItem));
                // Request code 1010 is what onActivityResult matches for edit and delete results.
                safedk_DetailActivity_startActivityForResult(this, editIntent, 1010);
                break;
            case R.id.detail_diary:
                FirebaseEventUtils.sendEvent("dsr_detail_dairy");
                Intent dairyIntent = new Intent(this, DairyActivity.class);
                dairyIntent.putExtra("djs_info", mDjsList.get(currItem));
                safedk_DetailActivity_startActivity(this, dairyIntent);
                break;
            case R.id.detail_share:
                FirebaseEventUtils.sendEvent("click_dsr_detail_share");
                checkPermission();
                break;
            case R.id.detail_widget:
                List<WidgetModelBean> widgetInfos = WidgetMgr.getInstance().getWidget2x2InfoByDjsInfo(mDjsList.get(currItem));
                Intent widgetIntent = new Intent(mContext,Widget2x2DsrStyleActivity.class);
                widgetIntent.putExtra("djs_info",mDjsList.get(currItem));
                if(widgetInfos.isEmpty()){
                    // widget_id 0 is passed when no 2x2 widget exists for the entry; otherwise the
                    // first matching widget's id is used.
                    widgetIntent.putExtra("widget_id",0);
                }else {
                    widgetIntent.putExtra("widget_id",widgetInfos.get(0).getWidget_id());
                }
                safedk_DetailActivity_startActivity(this, widgetIntent);
                break;
            case R.id.detail_top:
                FirebaseEventUtils.sendEvent("click_dsr_detail_top");
                // The label changes at once, before setTop stores the id; the case then falls into
                // default, which only breaks.
                detail_top.setText(mContext.getString(R.string.toped));
                setTop();
            default:
                break;
        }
    }

    private Dialog mDialog;
    /**
     * A non-cancelable loading dialog stays up while the share bitmap is made; hideDialog
     * dismisses it from the callback.
     */
    private void showDialog() {
        LogUtil.i("显示弹窗");
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.loading_dialog);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//自定义view，所以把Window的背景弄透明
        mDialog.show();
    }

    private void hideDialog(){
        LogUtil.i("隐藏弹窗");
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    private void shareAction(){
        FirebaseEventUtils.sendEvent(FirebaseEventUtils.SHARE_IMG);
        showDialog();
        ((DetailFragment)mPagerAdapter.getItem(currItem)).getShareBitmap(url->{
            hideDialog();
            if(!TextUtils.isEmpty(url)){
                AppUtils.shareImageBySystem(mContext,url);
            }else{
                ToastUtils.showToast(getString(R.string.share_fail));
            }
        });
    }

    private void setTop() {
        DjsMg.setTopId(mDjsList.get(currItem).id);
        // Posts code 10 so other subscribers can react to the new top entry.
        EventBus.getDefault().post(new MessageEvent(10));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("返回页面");
        // 200 means the edit screen returned an updated entry in "djs_info"; 202 means the entry
        // was deleted.
        if (resultCode == 200 && requestCode == 1010) {
            if (!isDestroyed()) {
                // The updated entry replaces both the list slot and the fragment's data, so the
                // pager keeps its position.
                mDjsList.set(currItem, (DjsInfo) data.getSerializableExtra("djs_info"));
                ((DetailFragment)mPagerAdapter.getItem(currItem)).refreshData((DjsInfo) data.getSerializableExtra("djs_info"));
            }
        } else if (resultCode == 202 && requestCode == 1010) {
            if(!isDestroyed()){
                // The entry is removed from the list first, then from the adapter, so both stay in
                // the same order.
                mDjsList.remove(currItem);
                if (mDjsList.size() > 0) {
                    mPagerAdapter.removeFragment(currItem);
                    mPagerAdapter.notifyDataSetChanged();
                    // The pager returns to the first page after a delete; e.g. deleting page 3 of
                    // 4 shows "1/3".
                    currItem = 0;
                    mViewPager.setOffscreenPageLimit(mDjsList.size());
                    mViewPager.setCurrentItem(currItem);
                    pageTittleTv.setText((currItem + 1) + "/" + mDjsList.size());
                } else {
                    // Removing the last entry leaves the screen.
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(fromWidget){
            Intent intent = new Intent(this,MainActivity.class);
            safedk_DetailActivity_startActivity(this, intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    private void checkPermission(){
        // Shares at once when the check returns true; otherwise the answer comes back through
        // onRequestPermissionsResult under request code 12345.
        if(SystemUtils.checkPermission(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345)){
            shareAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 12345){
            // There is one result per requested permission; only one permission is requested, so
            // sharing starts at most once.
            for(int grantResult:grantResults){
                if(grantResult == PackageManager.PERMISSION_GRANTED){
                    shareAction();
                }else{
                    ToastUtils.showToast("not permission");
                }
            }
        }

    }

    /**
     * Logs the call, ignores a null intent, and otherwise delegates to startActivityForResult.
     */
    public static void safedk_DetailActivity_startActivityForResult(DetailActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/DetailActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the wrapper above but for startActivity.
     */
    public static void safedk_DetailActivity_startActivity(DetailActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/DetailActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
