/*
 * Edits the look of a 2x2 home-screen widget. On create it reads a widget id and either an
 * existing WidgetModelBean or a DjsInfo from the intent, building a default model in the latter
 * case. The DjsInfo background image is blurred and masked as the page backdrop, and
 * Widget2x2ViewHolder draws a live preview of the widget. A ViewPager of editing pages, linked
 * both ways with a three-tab RadioGroup, reports each choice through ResultDateBack callbacks, and
 * each callback is forwarded to the current view holder. Saving works only for a widget that has
 * already been added: it hands the holder's bean to WidgetMgr and returns result code 200.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.WidgetDsrEditVpAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.interfaces.CheckTTFExitListener;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TTFManager;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.BlurUtil;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.StatusBarCompat;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;
import com.zy.timetoolsgp.viewHolder.Widget2x2ViewHolder;

public class Widget2x2DsrStyleActivity extends BaseActivity {
    private Widget2x2ViewHolder mViewHolder;
    private ViewPager setting_vp;
    private RadioGroup mTabRg;
    private RelativeLayout mModelRl;

    // 头图
    private Bitmap mHeadBitmap = null;
    private ImageView bgIv;
    private ImageView maskIv;

    /**
     * Current model shown in the preview; refreshHeadLayout replaces it on each model change and
     * always stamps it with mDjsInfo and widget_id.
     */
    private WidgetModelBean mWidgetModelBean;
    private DjsInfo mDjsInfo = null;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_widget2x2_dsr_style);
    }

    private int widget_id = 0;  // 小部件ID，0 表示尚未添加
    boolean had_add_widget = true;  // 是否已添加过该小部件

    @Override
    public void doSomethingOnCreate() {
        widget_id = getIntent().getIntExtra("widget_id", 0);
        mWidgetModelBean = (WidgetModelBean) getIntent().getSerializableExtra("widget_info");
        // With no widget_info extra, the default bean is built around djs_info; initHeadIv reads
        // mDjsInfo fields without a null check, so one of the two extras must supply a DjsInfo.
        if (mWidgetModelBean == null) {
            mDjsInfo = (DjsInfo) getIntent().getSerializableExtra("djs_info");
            mWidgetModelBean = new WidgetModelBean(R.layout.widget_2x2_type_1, Color.parseColor("#71594F"), Color.parseColor("#EEE2DD"), R.mipmap.widget_2x2_type_1);
            mWidgetModelBean.setInfo(mDjsInfo);
        } else {
            mDjsInfo = mWidgetModelBean.getInfo();
        }

        // Example: launched without a widget_id extra, the id stays 0, so had_add_widget is false,
        // the not-added hints become visible and save only shows a toast.
        had_add_widget = widget_id != 0;
        LogUtil.i("widget_id=" + widget_id);
        LogUtil.i("had_add_widget=" + had_add_widget);

        // The bean carries the widget id so that the saved configuration applies to this widget.
        mWidgetModelBean.setWidget_id(widget_id);

        // title
        hideStatusView();
        AppUtils.setStatusBarMode(mActivity, false);
        View titleBar = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder mHolderBar = new CustomBarViewHolder(titleBar);
        mHolderBar.titleTv.setText(R.string.edit_widget);
        mHolderBar.leftIv.setVisibility(View.VISIBLE);
        mHolderBar.leftIv.setOnClickListener(v -> onBackPressed());
        mHolderBar.rightIv.setVisibility(View.VISIBLE);
        mHolderBar.rightIv.setOnClickListener(v -> {
            save();
        });
        mHolderBar.rightIv.setImageResource(R.mipmap.detail_edit_save);

        RelativeLayout.LayoutParams mLayoutParamsBar = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The status view is hidden, so the title bar is pushed down by the status bar height to
        // stay clear of it.
        mLayoutParamsBar.topMargin = StatusBarCompat.getStatusBarHeight(mContext);
        titleBar.setLayoutParams(mLayoutParamsBar);

        bgIv = findViewById(R.id.bg_iv);
        maskIv = findViewById(R.id.mask_iv);
        mModelRl = rootView.findViewById(R.id.model_rl);
        setting_vp = findViewById(R.id.vp);
        findViewById(R.id.not_add).setVisibility(had_add_widget ? View.GONE : View.VISIBLE);
        findViewById(R.id.how_to_add).setVisibility(had_add_widget ? View.GONE : View.VISIBLE);
        findViewById(R.id.how_to_add).setOnClickListener(v -> safedk_Widget2x2DsrStyleActivity_startActivity(this, new Intent(mContext, WidgetActivity.class)));

        initHeadIv();
        initBottomVp();

        refreshHeadLayout(mWidgetModelBean);
    }

    private void initHeadIv() {
        // The image loads asynchronously, so the blurred backdrop appears some time after onCreate
        // returns.
        Glide.with(mContext).asBitmap().load(mDjsInfo.detail_bg_id).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Widget2x2DsrStyleActivity.this.mHeadBitmap = resource;
                // The blur radius scales blurProgress onto 0 to 25: a value of 60 gives (int)(0.6
                // * 25) = 15, and 100 gives 25.
                bgIv.setImageBitmap(BlurUtil.with(mContext).bitmap(mHeadBitmap).radius((int) ((mDjsInfo.blurProgress / 100f) * 25)).blur());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        // The mask alpha runs from 0.2 to 0.7: maskProgress 0 gives 0.2, 50 gives 0.45 and 100
        // gives 0.7.
        maskIv.setAlpha((mDjsInfo.maskProgress / 100f) * 0.5f + 0.2f);

    }

    /**
     * Builds a fresh holder for each model and re-attaches this DjsInfo and widget id, so any
     * picked model still shows the same countdown data and targets this widget. It then rebuilds
     * the pager so the adapter holds the new bean.
     */
    private void refreshHeadLayout(WidgetModelBean modelBean) {
        mViewHolder = new Widget2x2ViewHolder();
        modelBean.setInfo(mDjsInfo);

        mWidgetModelBean = modelBean;
        mWidgetModelBean.setWidget_id(widget_id);
        mViewHolder.adapterViewAndData(mContext, mModelRl, mWidgetModelBean);
        initBottomVp();
    }

    private void initBottomVp() {
        // Each callback reads the mViewHolder field at call time, so after a model change the
        // edits reach the newly built holder.
        WidgetDsrEditVpAdapter mVpAdapter = new WidgetDsrEditVpAdapter(this, mWidgetModelBean);
        mVpAdapter.setResultDateBack(new WidgetDsrEditVpAdapter.ResultDateBack() {
            @Override
            public void changeModel(WidgetModelBean modelBean) {
                refreshHeadLayout(modelBean);
            }


            /**
             * 背景颜色
             *
             * @param colorPos
             */
            @Override
            public void bgColor(int colorPos) {
                LogUtil.i("Widget2x2 背景颜色切换：" + colorPos);
                mViewHolder.changeBgColor(colorPos);
            }

            /**
             * 背景图片
             *
             * @param type
             * @param pic
             */
            @Override
            public void bgPicPath(int type, int pic) {
                LogUtil.i("Widget2x2 背景图片切换：" + pic);
                mViewHolder.changeBgPic(pic);
            }

            /**
             * 背景遮罩度
             * @param value
             */
            @Override
            public void maskValue(int value) {
                LogUtil.i("Widget2x2 背景遮罩度:" + value);
                mViewHolder.changeBgMask(value);
            }

            /**
             * 背景模糊度
             * @param value
             */
            @Override
            public void blurValue(int value) {
                LogUtil.i("Widget2x2 背景模糊度:" + value);
                mViewHolder.changeBgBlur(value);
            }

            @Override
            public void getSystemPic() {
                LogUtil.i("Widget2x2 选择系统图片");
                // VIP users go straight to the system picture chooser; other users see an
                // interstitial ad first, and the chooser opens from end().
                if (LocalDataMgr.getInstance().IsVip) {
                    gotoChoiceSystemPic();
                } else {
                    AppLovinAdUtil.getInstance().showInterstitialAd(mActivity, new FullVideoListener() {
                        @Override
                        public void show() {

                        }

                        @Override
                        public void end() {
                            gotoChoiceSystemPic();
                        }
                    }, true);
                }
            }

            /**
             * 字体颜色
             * @param textColor
             */
            @Override
            public void textColor(int textColor) {
                LogUtil.i("Widget2x2 文本颜色:" + textColor);
                mViewHolder.changeTextColor(textColor);
            }

            /**
             * 字体样式
             * @param fontBean
             */
            @Override
            public void downloadTTF(TTFEntity.TTFBean fontBean) {
                // An empty link clears the custom font. Otherwise TTFManager supplies a local
                // path, and only exit() applies it, so when notExit() fires the font is left
                // unchanged.
                if (TextUtils.isEmpty(fontBean.getLink())) {
                    LogUtil.i("字体路径为空");
                    mViewHolder.changeTextFont("");
                } else {
                    TTFManager.checkNeedDownloadTTF(mActivity, fontBean, new CheckTTFExitListener() {
                        @Override
                        public void exit(String path) {
                            LogUtil.i("字体路径：" + path);
                            mViewHolder.changeTextFont(path);
                        }

                        @Override
                        public void notExit() {

                        }
                    });
                }
            }

        });
        setting_vp.setAdapter(mVpAdapter);

        // A limit of three keeps the neighbouring pages alive instead of rebuilding them when tabs
        // switch.
        setting_vp.setOffscreenPageLimit(3);
        setting_vp.setCurrentItem(0);
        setting_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selects the tab at the same child index as the page, so the RadioGroup children
                // must stay in page order.
                mTabRg.check(mTabRg.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabRg = findViewById(R.id.tab_rg);
        mTabRg.check(R.id.tab_model);
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            mTabRg.check(checkedId);
            // Tab ids map to pages 0, 1 and 2, the reverse of the page-to-tab mapping above.
            if (checkedId == R.id.tab_model) {
                setting_vp.setCurrentItem(0);
            } else if (checkedId == R.id.tab_bg) {
                setting_vp.setCurrentItem(1);
            } else if (checkedId == R.id.tab_text) {
                setting_vp.setCurrentItem(2);
            }
        });
    }

    /**
     * Only an already-added widget can be saved; the bean saved is the one held by the preview
     * holder, which includes every edit made so far.
     */
    private void save() {
        if (had_add_widget) {
            WidgetMgr.getInstance().refreshWidget2x2Bean(mViewHolder.getWidgetModelBean());
            setResult(200);
            ToastUtils.showToast(getString(R.string.save_successful));
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.not_add_widget));
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {

        // Code 9999 refreshes the time shown in the preview; nothing happens while no holder
        // exists yet.
        if (event.getCode() == 9999) {
            if (mViewHolder != null) {
                mViewHolder.refreshTime();
            }
        }
    }

    @Override
    public void hadChoiceSystemPic(String path) {
        // Applies the file path returned by the system picture chooser to the preview background.
        mViewHolder.changeBgPic(path);
    }

    /**
     * Logs the call, then starts the intent; a null intent is ignored.
     */
    public static void safedk_Widget2x2DsrStyleActivity_startActivity(Widget2x2DsrStyleActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/Widget2x2DsrStyleActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


    @Override
    public void hadGetPermission(boolean granted, int requestCode) {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
