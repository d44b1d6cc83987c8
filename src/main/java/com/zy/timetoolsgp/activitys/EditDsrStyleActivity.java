/*
 * Edits how one item's detail page looks and previews each change at once. The top shows the
 * item's background, loaded with Glide and blurred by blurProgress under a mask whose alpha
 * follows maskProgress, plus a style pager whose page index is detail_type. The bottom pager,
 * switched by two radio tabs, reports choices through DsrEditVpAdapter callbacks, and these change
 * mDjsInfo and redraw the preview. save() writes six columns through DjsMg.refreshDsr, posts a
 * MessageEvent with code 2100 carrying the item, and closes the screen.
 */
package com.zy.timetoolsgp.activitys;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.DsrEditVpAdapter;
import com.zy.timetoolsgp.adapters.DsrStyleVpAdapter;
import com.zy.timetoolsgp.applovin.AppLovinAdUtil;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.interfaces.CheckTTFExitListener;
import com.zy.timetoolsgp.interfaces.FullVideoListener;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.TTFManager;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.BlurUtil;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.StatusBarCompat;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe:编辑详情页样式/背景图
 * <p>
 * Edits the detail-page style of one item passed as the djs_info extra. Changes are kept on
 * mDjsInfo and are written to storage only in save().
 */

public class EditDsrStyleActivity extends BaseActivity {
    private ImageView bgIv;
    private ImageView maskIv;
    /**
     * Read from the intent in doSomethingOnCreate; every callback changes fields on this one
     * object.
     */
    private DjsInfo mDjsInfo = null;
    private ViewPager style_vp;
    private DsrStyleVpAdapter mDsrStyleVpAdapter;
    private LinearLayout indicator_ll;
    /**
     * Last unblurred bitmap delivered by Glide, kept so a new blur value can be applied without
     * loading again; it stays null until the first load finishes, and blurValue skips the redraw
     * until then.
     */
    private Bitmap mBitmap = null;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit_dsr_style);
    }

    @Override
    public void doSomethingOnCreate() {
        hideStatusView();
        AppUtils.setStatusBarMode(mActivity, false);
        View titleBarLay = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder mBarViewHold = new CustomBarViewHolder(titleBarLay);
        mBarViewHold.titleTv.setVisibility(View.GONE);
        mBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mBarViewHold.leftIv.setOnClickListener(v -> onBackPressed());
        mBarViewHold.rightIv.setVisibility(View.VISIBLE);
        mBarViewHold.rightIv.setOnClickListener(v -> save());
        mBarViewHold.rightIv.setImageResource(R.mipmap.detail_edit_save);
        //title_bar放在状态栏下面
        RelativeLayout.LayoutParams titleBarLp = (RelativeLayout.LayoutParams) titleBarLay.getLayoutParams();
        titleBarLp.topMargin = StatusBarCompat.getStatusBarHeight(mContext);
        titleBarLay.setLayoutParams(titleBarLp);
        mDjsInfo = (DjsInfo) getIntent().getSerializableExtra("djs_info");
        // Leaving before the init methods keeps them from running with a null item.
        if (mDjsInfo == null) {
            onBackPressed();
            return;
        }
        initHeadIv();
        initHeadVp();
        initBottomVp();
    }

    private void initHeadIv() {
        bgIv = findViewById(R.id.bg_iv);
        // The blur radius maps blurProgress 0..100 onto 0..25 and the int cast drops the fraction:
        // 50 gives 12.5, then 12; 100 gives 25.
        Glide.with(mContext).asBitmap().load(mDjsInfo.detail_bg_id).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mBitmap = resource;
                bgIv.setImageBitmap(BlurUtil.with(mContext)
                        .bitmap(mBitmap) //要模糊的图片
                        .radius((int) ((mDjsInfo.blurProgress / 100f) *
                                25f)) .blur());//模糊后的图片
            }
        });
        maskIv = findViewById(R.id.mask_iv);
        // Alpha runs from 0.2 to 0.7: maskProgress 0 gives 0.2, 40 gives 0.4, 100 gives 0.7;
        // maskValue uses the same formula.
        maskIv.setAlpha((0.2f + ((mDjsInfo.maskProgress / 100f) * 0.5f)));
    }


    private void initHeadVp() {
        indicator_ll = findViewById(R.id.indicator_ll);
        mDsrStyleVpAdapter = new DsrStyleVpAdapter(mContext, mDjsInfo);
        style_vp = findViewById(R.id.style_vp);
        style_vp.setAdapter(mDsrStyleVpAdapter);
        // Keeps up to four pages on each side of the current one alive instead of rebuilding them.
        style_vp.setOffscreenPageLimit(4);
        // detail_type is used directly as the page index, and the indicator dot with the same
        // index is highlighted.
        style_vp.setCurrentItem(mDjsInfo.detail_type);
        selectIndex(mDjsInfo.detail_type);
        style_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page index as the style, so page numbering and detail_type values
                // must match.
                mDjsInfo.detail_type = style_vp.getCurrentItem();
                selectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private ViewPager setting_vp;
    private RadioGroup mTabRg;

    private void initBottomVp() {
        setting_vp = findViewById(R.id.vp);
        DsrEditVpAdapter dsrEditVpAdapter = new DsrEditVpAdapter(this, mDjsInfo);
        dsrEditVpAdapter.setResultDateBack(new DsrEditVpAdapter.ResultDateBack() {
            @Override
            public void bgPicPath(int item_position, String detail_bg_id) {
                LogUtil.i("倒数日style 背景切换：" + detail_bg_id);
                mDjsInfo.detail_bg_id = detail_bg_id;
                Glide.with(mContext).asBitmap().load(mDjsInfo.detail_bg_id).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBitmap = resource;
                        bgIv.setImageBitmap(BlurUtil.with(mContext)
                                .bitmap(mBitmap) //要模糊的图片
                                .radius((int) ((mDjsInfo.blurProgress / 100f) *
                                        25f)) .blur());//模糊后的图片
                    }
                });
            }

            @Override
            public void animBgPicPath(int dsr_id, String anim_bg_path) {

            }

            @Override
            public void getSystemPic() {
                LogUtil.i("倒数日style 选择系统图片");
                //获取系统图片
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


            @Override
            public void textColor(String color) {
                LogUtil.i("倒数日style 文本颜色:" + color);
                FirebaseEventUtils.sendEvent("dsr_detail_other_setting_textcolor");
                mDjsInfo.textColor = color;
                mDsrStyleVpAdapter.changeTextColor(color);
            }

            @Override
            public void textFont(String font) {
                LogUtil.i("倒数日style 文本字体:" + font);
                FirebaseEventUtils.sendEvent("dsr_detail_other_setting_font");
                // Only stores the name and does not refresh the preview, unlike textColor and
                // downloadTTF.
                mDjsInfo.fontName = font;
            }

            @Override
            public void maskValue(int value) {
                LogUtil.i("倒数日style 遮罩程度:" + value);
                FirebaseEventUtils.sendEvent("dsr_detail_other_setting_mask");
                mDjsInfo.maskProgress = value;
                //更改遮罩
                maskIv.setAlpha((0.2f + ((mDjsInfo.maskProgress / 100f) * 0.5f)));
            }

            @Override
            public void blurValue(int value) {
                LogUtil.i("倒数日style 模糊程度:" + value);
                FirebaseEventUtils.sendEvent("dsr_detail_other_setting_blur");
                mDjsInfo.blurProgress = value;
                //更改模糊
                if (null != mBitmap){
                    bgIv.setImageBitmap(BlurUtil.with(mContext)
                            .bitmap(mBitmap) //要模糊的图片
                            .radius((int) ((mDjsInfo.blurProgress / 100f) *
                                    25f))
                            .blur());//模糊后的图片
                }
            }

            @Override
            public void downloadTTF(TTFEntity.TTFBean djsFontBean) {
                //下载字体
                if (TextUtils.isEmpty(djsFontBean.getLink())) {
                    mDjsInfo.fontName = "";
                    mDsrStyleVpAdapter.changeTextTypeFace(mDjsInfo.fontName);
                } else {
                    TTFManager.checkNeedDownloadTTF(mActivity, djsFontBean, new CheckTTFExitListener() {
                        @Override
                        public void exit(String file_path) {
                            LogUtil.i("字体路径长度：" + file_path.length());
                            mDjsInfo.fontName = file_path;
                            mDsrStyleVpAdapter.changeTextTypeFace(mDjsInfo.fontName);
                        }

                        @Override
                        public void notExit() {

                        }
                    });
                }
            }
        });
        // The settings pager starts on page 0 before any page-change listener is added, so this
        // initial selection triggers no tab update.
        setting_vp.setAdapter(dsrEditVpAdapter);
        setting_vp.setOffscreenPageLimit(3);
        setting_vp.setCurrentItem(0);
        setting_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selects the tab whose child index equals the page index, so the radio group's
                // children must be in page order.
                mTabRg.check(mTabRg.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabRg = findViewById(R.id.tab_rg);
        // The background tab matches page 0, set on the pager above.
        mTabRg.check(R.id.tab_bg);
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            mTabRg.check(checkedId);
            // Only the two known tab ids move the pager; any other id leaves the page unchanged.
            if (checkedId == R.id.tab_bg) {
                setting_vp.setCurrentItem(0);
            } else if (checkedId == R.id.tab_other) {
                FirebaseEventUtils.sendEvent("dsr_detail_other_setting");
                setting_vp.setCurrentItem(1);
            }
        });
    }


    private void save() {
        // Keys are column names, and only these six fields are written; any other field changed on
        // mDjsInfo is not saved.
        Map<String, Object> values = new HashMap<>();
        LogUtil.i("保存的信息：" + mDjsInfo.toString());
        values.put("detail_type", mDjsInfo.detail_type);
        values.put("blurProgress", mDjsInfo.blurProgress);
        values.put("maskProgress", mDjsInfo.maskProgress);
        values.put("textColor", mDjsInfo.textColor);
        values.put("fontName", mDjsInfo.fontName);
        values.put("detail_bg_id", mDjsInfo.detail_bg_id);
        DjsMg.refreshDsr(mContext, mDjsInfo.id, values);
        ToastUtils.showToast(getString(R.string.edit_successful));
        // Code 2100 carries the edited object to event listeners after the database update has
        // been requested.
        EventBus.getDefault().post(new MessageEvent(2100, mDjsInfo));
        FirebaseEventUtils.sendEvent("dsr_detail_save");
        onBackPressed();
    }


    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void hadChoiceSystemPic(String image_path) {
        // Replaces the background and reloads it the same way bgPicPath does, keeping the current
        // blur value.
        mDjsInfo.detail_bg_id = image_path;
        Glide.with(mContext).asBitmap().load(mDjsInfo.detail_bg_id).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mBitmap = resource;
                bgIv.setImageBitmap(BlurUtil.with(mContext)
                        .bitmap(mBitmap) //要模糊的图片
                        .radius((int) ((mDjsInfo.blurProgress / 100f) *
                                25f)) .blur());//模糊后的图片
            }
        });
    }

    @Override
    public void eventBusCall(MessageEvent event) {

    }

    private void selectIndex(int currentItem) {
        // Child i gets the selected drawable only when i equals currentItem; an index outside the
        // dot range leaves every dot unselected.
        for (int i = 0; i < indicator_ll.getChildCount(); i++) {
            View childAt = indicator_ll.getChildAt(i);
            if (currentItem == i) {
                childAt.setBackgroundResource(R.drawable.indicator_bg_sel);
            } else {
                childAt.setBackgroundResource(R.drawable.indicator_bg);
            }
        }
    }

    @Override
    public void hadGetPermission(boolean granted, int requestCode) {

    }
}
