/*
 * A two-page ViewPager adapter for editing how a countdown entry looks: page 0 is a five-column
 * grid of background images, and page 1 holds the font list, text colour list and the blur and
 * mask sliders. Each page is built from the DjsInfo given to the constructor, which preselects the
 * current background, font, colour and slider positions. The adapter does not write choices back
 * to that DjsInfo. It forwards each choice through the ResultDateBack callback, and if no callback
 * has been set the choice is dropped. Each page view is its own key, so isViewFromObject compares
 * identity and destroyItem removes that view.
 */
package com.zy.timetoolsgp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.sheldonchen.itemdecorations.decorations.GridLayoutDivider;
import com.sheldonchen.itemdecorations.decorations.LinearLayoutDivider;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DsrEditVpAdapter extends PagerAdapter {
    /**
     * Palette of hex colour strings. Positions in the colour list, select_color_index and click
     * positions all index into this array.
     */
    public static final String[] TTF_TEXT_COLOR_LIST = new String[]{"#ffffff", "#000000", "#F44236", "#FF9700", "#8BC24A", "#009788", "#03A9F5", "#3F52B1", "#9C28B1", "#FF5AD3", "#FEE100"};

    private Context mContext;
    private ResultDateBack mResultDateBack;
    private BgGridAdapter mBgGridAdapter;
    /**
     * Index 0 holds a null placeholder for the "system picture" cell and the rest come from
     * NetDataMgr, so a grid position equals an index here.
     */
    private List<DetailBgBean.DataBean> mBgArrayList = new ArrayList<>();
    /**
     * Index in mBgArrayList of the highlighted background; it stays 0 (the placeholder) when no
     * image matches the entry.
     */
    private int select_id_bg = 0;
    /**
     * Used only by getRewardBg, which reads and writes preference keys "UNLOCK_ID" + (index + 1).
     */
    private int unlockId_bg = -1;
    private ArrayList<Boolean> isUnlockList_bg = new ArrayList<>();

    /**
     * Parsed ARGB value of the chosen colour. As an int, -1 is 0xFFFFFFFF, the same value
     * Color.parseColor returns for "#ffffff", so on the first build the palette lookup matches
     * index 0.
     */
    private int selectColor = -1;
    private int select_color_index = 1;
    private DjsInfo mDjsInfo;//选取的倒数日信息

    /**
     * Pixel width that a slider's fill image reaches at full progress; set in initOtherSetting.
     */
    private int seekWidth = 0;

    /**
     * info must be non-null, because toString is called right away and its fields are read when
     * the pages are built.
     */
    public DsrEditVpAdapter(FragmentActivity context, DjsInfo info) {
        this.mContext = context;
        this.mDjsInfo = info;
        LogUtil.i("设置面板初始信息：" + mDjsInfo.toString());
    }

    public void setResultDateBack(ResultDateBack mResultDateBack) {
        this.mResultDateBack = mResultDateBack;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Page 0 is built entirely in code. Any other position inflates the settings layout.
        if (position == 0) {
            RecyclerView bgRv = new RecyclerView(mContext);
            // The same 15dp spacing is used in initBgList to work out the cell size, so padding,
            // dividers and cells add up to the screen width.
            final int SPACING = DpiUtils.dipTopx(15.0f);
            bgRv.setPadding(SPACING, SPACING, SPACING, SPACING);
            bgRv.setLayoutManager(new GridLayoutManager(mContext, 5));
            new GridLayoutDivider.Builder()
                    .setDividerThickness(SPACING)
                    .setSideDividerThickness(SPACING)
                    .apply(bgRv);

            initBgList(bgRv);
            container.addView(bgRv);
            return bgRv;
        } else {
            // Inflated without a parent, so it gets its layout params when it is added to the
            // container.
            View view = LayoutInflater.from(mContext).inflate(R.layout.other_setting, null);
            container.addView(view);
            initOtherSetting(view);
            return view;
        }
    }


    private void initBgList(RecyclerView bgRv) {
        final int SPACING = DpiUtils.dipTopx(15.0f);
        // Five cells need six gaps (two paddings and four dividers). For example, a width of
        // 1080px with 45px spacing gives (1080 - 270) / 5 = 162px per cell.
        final int SIZE = (DpiUtils.getWidth() - 6 * SPACING) / 5;

        bgRv.setVerticalScrollBarEnabled(false);//隐藏进度条

        // Clearing first and then re-adding the placeholder keeps a rebuilt page from duplicating
        // entries.
        mBgArrayList.clear();
        mBgArrayList.add(null);
        mBgArrayList.addAll(NetDataMgr.getInstance().getDetailBGBeanList());
        for (DetailBgBean.DataBean mDataBean : mBgArrayList) {
            // detail_bg_id must be non-null because equals is called on it. The first image string
            // equal to it wins; with no match, select_id_bg keeps its earlier value.
            if(null!=mDataBean && mDjsInfo.detail_bg_id.equals(mDataBean.getImg())){
                select_id_bg = mBgArrayList.indexOf(mDataBean);
                break;
            }
        }
        LogUtil.d("isUnlockList=" + isUnlockList_bg);
        mBgGridAdapter = new BgGridAdapter(mContext, SIZE, mBgArrayList, R.layout.item_bg_grid);
        mBgGridAdapter.setSelectId(select_id_bg);
        bgRv.setAdapter(mBgGridAdapter);
        // The old cell is refreshed before select_id_bg is overwritten, so it redraws as
        // unselected while the new cell redraws as selected.
        mBgGridAdapter.setOnItemClickListener((itemView, position, data) -> {
            mBgGridAdapter.setSelectId(position);

            mBgGridAdapter.notifyItemChanged(select_id_bg);
            mBgGridAdapter.notifyItemChanged(position);
            select_id_bg = position;

            // data is the null placeholder at position 0, so that case must not touch data and
            // asks the callback for a system picture instead.
            if(position==0) {
                if (null != mResultDateBack)
                    mResultDateBack.getSystemPic();
            }else{
                if (null != mResultDateBack)
                    mResultDateBack.bgPicPath(position, data.getImg());
            }
        });
    }

    /**
     * 获得奖励背景图
     */
    private void getRewardBg() {
        // Marks the entry after unlockId_bg as unlocked and selects it. With unlockId_bg 2, key
        // "UNLOCK_ID3" is set and index 3 is selected. The flag list is then rebuilt so that list
        // index i reads key i + 1.
        LogUtil.d("获得激励视频奖励:" + unlockId_bg);
        SharedPreferencesUtil.putBoolean("UNLOCK_ID" + (unlockId_bg + 1), true);
        //刚解锁的图片位置
        select_id_bg = unlockId_bg + 1;
        //刷新
        isUnlockList_bg = new ArrayList<>();
        for (int i = 0; i < mBgArrayList.size(); i++)
            isUnlockList_bg.add(SharedPreferencesUtil.getBoolean("UNLOCK_ID" + (i + 1), false));
        mBgGridAdapter.setSelectId(select_id_bg);
        mBgGridAdapter.setBooleans(isUnlockList_bg);
        mBgGridAdapter.notifyDataSetChanged();
    }

    private void initOtherSetting(View view) {

        RecyclerView ttf_rv = view.findViewById(R.id.ttf_rv);
        ttf_rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        new LinearLayoutDivider.Builder().setOrientation(RecyclerView.HORIZONTAL)
                .setDividerThickness(DpiUtils.dipTopx(10.0f))
                .apply(ttf_rv);
        // A click selects the font and passes its entity to the callback to download.
        TTFRvAdapter mTFRvAdapter = new TTFRvAdapter(mContext, NetDataMgr.getInstance().getTTFEntities(), R.layout.item_ttf);
        mTFRvAdapter.setOnItemClickListener((itemView, position, data) -> {
            mTFRvAdapter.setSelect_id(position);
            if (null != mResultDateBack)
                mResultDateBack.downloadTTF(data);
        });

        // With no stored font name, the first font is selected.
        if (TextUtils.isEmpty(mDjsInfo.fontName))
            mTFRvAdapter.setSelect_id(0);
        else {
            //判断传来的字体名称是否是有效的字体下载链接
            String[] split = mDjsInfo.fontName.split("/");
            // Only the last path segment is checked, so for "a/b/x.ttf" the first font whose link
            // contains "x.ttf" is selected and scrolled to. If no link matches, no selection is
            // set here. The length guard covers a name like "/", which splits into an empty array.
            if (split.length > 0 && split[split.length - 1].contains(".ttf")) {
                int ct = 0;
                for (TTFEntity.TTFBean bean : NetDataMgr.getInstance().getTTFEntities()) {
                    if (bean.getLink().contains(split[split.length - 1])) {
                        ct = NetDataMgr.getInstance().getTTFEntities().indexOf(bean);
                        mTFRvAdapter.setSelect_id(ct);
                        ttf_rv.smoothScrollToPosition(ct);
                        break;
                    }
                }
            } else {
                mTFRvAdapter.setSelect_id(0);
            }
        }

        ttf_rv.setAdapter(mTFRvAdapter);

        RecyclerView color_rv = view.findViewById(R.id.color_rv);
        color_rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        new LinearLayoutDivider.Builder().setOrientation(RecyclerView.HORIZONTAL)
                .setDividerThickness(DpiUtils.dipTopx(10.0f))
                .apply(color_rv);

        // Finds selectColor's position in the palette and stops at the first match.
        for (int i = 0; i < TTF_TEXT_COLOR_LIST.length; i++)
            if (Color.parseColor(TTF_TEXT_COLOR_LIST[i]) == selectColor) {
                select_color_index = i;
                break;
            }

        List<String> stickerColorList = Arrays.asList(TTF_TEXT_COLOR_LIST);
        TextColorRvAdapter stickerAdapter = new TextColorRvAdapter(mContext, stickerColorList, R.layout.item_text_color);
        // Highlights by exact string match on textColor. indexOf gives -1 when the string is
        // absent or differs in case, such as "#FFFFFF" against "#ffffff".
        stickerAdapter.setSelect_id(stickerColorList.indexOf(mDjsInfo.textColor));
        color_rv.setAdapter(stickerAdapter);
        // A click updates both the index and the parsed colour before passing the hex string to
        // the callback.
        stickerAdapter.setOnItemClickListener((itemView, position, data) -> {
            stickerAdapter.setSelect_id(position);
            select_color_index = position;
            selectColor = Color.parseColor(TTF_TEXT_COLOR_LIST[position]);
            if (null != mResultDateBack)
                mResultDateBack.textColor(TTF_TEXT_COLOR_LIST[position]);
        });

        // Recomputed from select_color_index, which can differ from the entry highlighted from
        // textColor above.
        selectColor = Color.parseColor(TTF_TEXT_COLOR_LIST[select_color_index]);

        // The slider track is taken as the screen width minus 34dp.
        seekWidth = DpiUtils.getWidth() - DpiUtils.dipTopx(34.0f);

        TextView mh_tv = view.findViewById(R.id.mh_tv);
        ImageView mh_seek_progress_iv = view.findViewById(R.id.mh_seek_progress_iv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mh_seek_progress_iv.getLayoutParams();
        // The initial fill assumes blurProgress is a percentage from 0 to 100. For example, with
        // seekWidth 980 and a progress of 40, the fill is 392px wide.
        layoutParams.width = (int) (seekWidth * (mDjsInfo.blurProgress / 100.0f));
        mh_seek_progress_iv.setLayoutParams(layoutParams);
        mh_tv.setText("（" + mDjsInfo.blurProgress + "%）");

        SeekBar mh_sb = view.findViewById(R.id.mh_sb);
        // The progress is set before the listener is attached, so the initial value is not
        // reported back through the callback.
        mh_sb.setProgress(mDjsInfo.blurProgress);
        mh_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mh_seek_progress_iv.getLayoutParams();
                // Multiplying by 1.0f forces float division; integer progress / max would give 0
                // for any value below max.
                layoutParams.width = (int) (seekWidth * ((progress * 1.0f) / seekBar.getMax()));
                mh_seek_progress_iv.setLayoutParams(layoutParams);
                mh_tv.setText("（" + progress + "%）");
                // Every later change is reported, whether or not fromUser is true.
                if (null != mResultDateBack)
                    mResultDateBack.blurValue(progress);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView zz_tv = view.findViewById(R.id.zz_tv);
        ImageView zz_seek_progress_iv = view.findViewById(R.id.zz_seek_progress_iv);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) zz_seek_progress_iv.getLayoutParams();
        // The mask slider mirrors the blur slider: the initial fill uses maskProgress as a
        // percentage, and later changes use seekBar.getMax().
        layoutParams2.width = (int) (seekWidth * (mDjsInfo.maskProgress / 100.0f));
        zz_seek_progress_iv.setLayoutParams(layoutParams2);
        zz_tv.setText("（" + mDjsInfo.maskProgress + "%）");
        SeekBar zz_sb = view.findViewById(R.id.zz_sb);
        zz_sb.setProgress(mDjsInfo.maskProgress);
        zz_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zz_seek_progress_iv.getLayoutParams();
                layoutParams.width = (int) (seekWidth * ((progress * 1.0f) / seekBar.getMax()));
                zz_seek_progress_iv.setLayoutParams(layoutParams);
                zz_tv.setText("（" + progress + "%）");
                if (null != mResultDateBack)
                    mResultDateBack.maskValue(progress);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * This adapter calls maskValue, blurValue, bgPicPath, getSystemPic, downloadTTF and textColor;
     * it does not call textFont or animBgPicPath.
     */
    public interface ResultDateBack {

        void maskValue(int progress);

        void blurValue(int progress);

        void bgPicPath(int position, String path);

        /**
         * 动态背景
         *
         * @param position 位置
         * @param asset    文件路径
         */
        void animBgPicPath(int position, String asset);

        void textFont(String fontPath);

        void textColor(String color);

        void getSystemPic();

        void downloadTTF(TTFEntity.TTFBean data);
    }
}
