/*
 * Builds the three pages of a ViewPager for editing a widget: a template grid, a background page
 * (blur and mask sliders, a colour row and a picture grid) and a text page (font list and colour
 * row). Each page is created fresh in instantiateItem and pre-selected from the WidgetModelBean
 * passed to the constructor, which this adapter only reads and never updates. User choices flow
 * out only through the optional ResultDateBack callback set by setResultDateBack. The fields
 * selectColor and select_color_index are shared by both colour rows, so a pick on one page is seen
 * by the other when that page is next built.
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
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.views.ScrollRecycleView;
import com.zy.timetoolsgp.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 模板编辑 的ViewPager 适配器
 *
 */
public class WidgetDsrEditVpAdapter extends PagerAdapter {
    private Context mContext;
    private WidgetModelBean mWidgetModelBean;

    /**
     * 可选择的字体颜色
     */
    public static final String[] TTF_TEXT_COLOR_LIST = {
            "#FFFFFF", "#000000", "#F44236",
            "#FF9700", "#8BC24A", "#009788",
            "#03A9F5", "#3F52B1", "#9C28B1",
            "#FF5AD3", "#FEE100"
    };

    /**
     * Colour int of the last pick in either colour row; the text page reads it at build time to
     * find its palette index.
     */
    private int selectColor = -1;
    /**
     * Palette index matching selectColor; it keeps its previous value (initially 1) whenever
     * selectColor is not found in the palette.
     */
    private int select_color_index = 1;

    /**
     * The bean must be non-null, since its toString is logged here and its getters are read when
     * every page is built.
     */
    public WidgetDsrEditVpAdapter(FragmentActivity context, WidgetModelBean mWidgetModelBean) {
        mContext = context;
        this.mWidgetModelBean = mWidgetModelBean;
        LogUtil.i("设置面板初始信息："+mWidgetModelBean.toString());
    }

    /**
     * Optional; each callback use is null-checked, so without it the pages still react visually
     * but report nothing.
     */
    public void setResultDateBack(ResultDateBack dateBack) {
        mResultDateBack = dateBack;
    }

    private ResultDateBack mResultDateBack;

    /**
     * 定义一个接口，用来封装需要回传的数据
     */
    public interface ResultDateBack {

        /**
         * Receives the tapped bean from the fixed template list built in initModelList, not the
         * bean given to the constructor.
         */
        void changeModel(WidgetModelBean widgetModelBean);

        void blurValue(int progress);

        void maskValue(int progress);

        void bgColor(int color);

        /**
         * Sent when the first background slot (list value 0) is tapped instead of a picture.
         */
        void getSystemPic();

        /**
         * Receives the grid position and the mipmap resource id of the tapped background.
         */
        void bgPicPath(int select_id, int id);

        /**
         * Receives the tapped font entry from the list held by NetDataMgr.
         */
        void downloadTTF(TTFEntity.TTFBean ttfBean);

        /**
         * Receives the colour int parsed from the tapped palette entry.
         */
        void textColor(int selectTextColor);
    }

    @Override
    public int getCount() {
        // Fixed page order: 0 template grid, 1 background settings, 2 text settings.
        return 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page object returned by instantiateItem is its root view, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is dropped entirely; coming back to the page rebuilds it from the constructor
        // bean, so earlier taps are not shown again.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // ViewPager requires each branch to add its view to the container itself before returning
        // it.
        if (position == 0) {
            RecyclerView recyclerView = new RecyclerView(mContext);
            int padding = DpiUtils.dipTopx(15);
            recyclerView.setPadding(padding, padding, padding, padding);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            //GridLayout的分隔线
            new GridLayoutDivider.Builder()
                    .setDividerThickness(DpiUtils.dipTopx(15))
                    .setSideDividerThickness(DpiUtils.dipTopx(15))
                    .apply(recyclerView);

            // The adapter and selection are set up before the view is attached.
            initModelList(recyclerView);
            container.addView(recyclerView);
            return recyclerView;
        } else if (position == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_bg_setting, null);
            container.addView(view);
            initBgSetting(view);
            return view;
        } else {
            //字体设置
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_text_setting, null);
            container.addView(view);
            initTextSetting(view);
            return view;
        }
    }

    private void initModelList(RecyclerView recyclerView) {
        // Four columns, with five 15dp gaps (two side paddings plus three dividers). Example:
        // screen width 1080 and dipTopx(15) of 45 give (1080 - 225) / 4 = 213.75, truncated to
        // 213.
        int width = (int) ((DpiUtils.getWidth() - (DpiUtils.dipTopx(15) * 5)) / 4.0f);
        recyclerView.setVerticalScrollBarEnabled(false);
        List<WidgetModelBean> modelBeans = new ArrayList<>();
        // Nine fixed templates; list order sets the grid positions used for selection and click
        // callbacks.
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_1, Color.parseColor("#71594F"), Color.parseColor("#EEE2DD"), R.mipmap.widget_2x2_type_1));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_2, Color.parseColor("#ffffff"), Color.parseColor("#5A5FAF"), R.mipmap.widget_2x2_type_2));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_3, Color.parseColor("#ffffff"), Color.parseColor("#A0BF95"), R.mipmap.widget_2x2_type_3));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_4, Color.parseColor("#EAA7A5"), Color.parseColor("#EAA7A5"), R.mipmap.widget_2x2_type_4));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_5, Color.parseColor("#78A63B"), Color.parseColor("#E9F0C8"), R.mipmap.widget_2x2_type_5));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_6, Color.parseColor("#ffffff"), Color.parseColor("#BAACA2"), R.mipmap.widget_2x2_type_6));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_7, Color.parseColor("#FAB33E"), Color.parseColor("#3C78A3"), R.mipmap.widget_2x2_type_7));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_8, Color.parseColor("#01C19B"), Color.parseColor("#000000"), R.mipmap.widget_2x2_type_8));
        modelBeans.add(new WidgetModelBean(R.layout.widget_2x2_type_9, Color.parseColor("#D7B898"), Color.parseColor("#B95847"), R.mipmap.widget_2x2_type_9));

        WidgetModelRvAdapter adapter = new WidgetModelRvAdapter(mContext, modelBeans, width);
        for (int i = 0; i < modelBeans.size(); i++) {
            // Highlights the template whose layout id matches the edited bean; if none matches,
            // the adapter keeps its default selection of 0.
            if (modelBeans.get(i).getXml_id() == mWidgetModelBean.getXml_id()) {
                adapter.setSelect_id(i);
                break;
            }
        }
        // A tap moves the highlight, redraws every cell so the old border is cleared, then reports
        // the template.
        adapter.setOnItemClickListener((view, position, widgetModelBean) -> {
            adapter.setSelect_id(position);
            adapter.notifyDataSetChanged();
            if (mResultDateBack != null){
                mResultDateBack.changeModel(widgetModelBean);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initBgSetting(View view) {
        // Full track width for the custom fill images, used by both sliders.
        int seekWidth = DpiUtils.getWidth()-DpiUtils.dipTopx(34);
        //模糊度
        TextView mhTV = view.findViewById(R.id.mh_tv);
        ImageView mh_seek_progress_iv = view.findViewById(R.id.mh_seek_progress_iv);
        RelativeLayout.LayoutParams layoutParams_mh = (RelativeLayout.LayoutParams) mh_seek_progress_iv.getLayoutParams();
        // Initial fill length scales with the stored blur percentage: seekWidth 978 at 50 gives
        // 489.
        layoutParams_mh.width = (int) (seekWidth * (mWidgetModelBean.getBlur_progress()/100f));
        mh_seek_progress_iv.setLayoutParams(layoutParams_mh);
        mhTV.setText("（"+mWidgetModelBean.getBlur_progress()+"%）");
        SeekBar mhSb = view.findViewById(R.id.mh_sb);
        mhSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RelativeLayout.LayoutParams layoutParams_mh1 = (RelativeLayout.LayoutParams) mh_seek_progress_iv.getLayoutParams();
                // Scales by the bar's own max instead of 100, so the fill follows the thumb for
                // any max the layout sets.
                layoutParams_mh1.width = (int) (seekWidth * (1.0f * progress / seekBar.getMax()));
                mh_seek_progress_iv.setLayoutParams(layoutParams_mh1);
                mhTV.setText("（"+progress+"%）");
                if (mResultDateBack != null){
                    mResultDateBack.blurValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached first here, so this call runs onProgressChanged when the value
        // differs from the bar's current one, which reports blurValue during setup.
        mhSb.setProgress(mWidgetModelBean.getBlur_progress());
        //遮罩度
        TextView zzTV = view.findViewById(R.id.zz_tv);
        ImageView zz_seek_progress_iv = view.findViewById(R.id.zz_seek_progress_iv);
        RelativeLayout.LayoutParams layoutParams_zz = (RelativeLayout.LayoutParams) zz_seek_progress_iv.getLayoutParams();
        layoutParams_zz.width = (int) (seekWidth * (mWidgetModelBean.getMask_progress()/100f));
        zz_seek_progress_iv.setLayoutParams(layoutParams_zz);
        zzTV.setText("（"+mWidgetModelBean.getMask_progress()+"%）");
        SeekBar zzSb = view.findViewById(R.id.zz_sb);
        // Unlike the blur bar, progress is set before the listener is attached, so setup sends no
        // maskValue callback.
        zzSb.setProgress(mWidgetModelBean.getMask_progress());
        zzSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RelativeLayout.LayoutParams layoutParams_zz1 = (RelativeLayout.LayoutParams) zz_seek_progress_iv.getLayoutParams();
                layoutParams_zz1.width = (int) (seekWidth * (1.0f * progress / seekBar.getMax()));
                zz_seek_progress_iv.setLayoutParams(layoutParams_zz1);
                zzTV.setText("（"+progress+"%）");
                if (mResultDateBack != null){
                    mResultDateBack.maskValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RecyclerView bgRecyclerView = view.findViewById(R.id.bg_color_rv);
        bgRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        //LinearLayout 的分隔线
        new LinearLayoutDivider.Builder()
                .setOrientation(RecyclerView.HORIZONTAL)
                .setDividerThickness(DpiUtils.dipTopx(10))
                .apply(bgRecyclerView);
        // Refreshes select_color_index from the shared selectColor; this row itself starts with no
        // highlight.
        for (int i = 0; i < TTF_TEXT_COLOR_LIST.length; i++) {
            //找到现在的颜色索引
            if (Color.parseColor(TTF_TEXT_COLOR_LIST[i]) == selectColor) {
                select_color_index = i;
                break;
            }
        }

        TextColorRvAdapter colorAdapter = new TextColorRvAdapter(mContext, Arrays.asList(TTF_TEXT_COLOR_LIST), R.layout.item_text_color);
        // -1 matches no position, so no background colour appears selected when the page opens.
        colorAdapter.setSelect_id(-1);
        bgRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener((itemView, select_id, item) -> {
            // Parses the hex entry and stores it as the shared selectColor, which the text page
            // uses when it is next built.
            selectColor = Color.parseColor(TTF_TEXT_COLOR_LIST[select_id]);
            select_color_index = select_id;
            colorAdapter.setSelect_id(select_id);
            // Full redraw so the previous highlight is cleared.
            colorAdapter.notifyDataSetChanged();
            if (mResultDateBack != null){
                mResultDateBack.bgColor(selectColor);
            }
        });


        //系统背景
        ScrollRecycleView bgPicRV = view.findViewById(R.id.bg_pic_rv);
        // Vertical scrolling is turned off in the grid's layout manager, so any scrolling is left
        // to the ScrollRecycleView or its parent.
        bgPicRV.setLayoutManager(new GridLayoutManager(mContext, 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        new GridLayoutDivider.Builder()
                .setSideDividerThickness(DpiUtils.dipTopx(10))
                .setDividerThickness(DpiUtils.dipTopx(10))
                .apply(bgPicRV);
        // Five columns after 70dp of padding and gaps. Example: width 1080 and dipTopx(70) of 210
        // give 870 / 5 = 174.
        int bg_w = (DpiUtils.getWidth() - DpiUtils.dipTopx(70)) / 5;
        // Entry 0 holds 0 rather than a resource and serves as the slot that asks the host for a
        // system picture.
        List<Integer> bg_pic_list = Arrays.asList(0,R.mipmap.widget_bg_1, R.mipmap.widget_bg_2, R.mipmap.widget_bg_3, R.mipmap.widget_bg_4,
                R.mipmap.widget_bg_5, R.mipmap.widget_bg_6, R.mipmap.widget_bg_7,
                R.mipmap.widget_bg_8, R.mipmap.widget_bg_9, R.mipmap.widget_bg_10,
                R.mipmap.widget_bg_11, R.mipmap.widget_bg_12, R.mipmap.widget_bg_13,
                R.mipmap.widget_bg_14, R.mipmap.widget_bg_15, R.mipmap.widget_bg_16);

        WidgetBgRvAdapter bgRvAdapter = new WidgetBgRvAdapter(mContext, bg_pic_list, bg_w);
        // Stays -1, with nothing highlighted, when the stored path equals none of the list values
        // as a string.
        int select_id = -1;
        for (int id : bg_pic_list) {
            // The stored path is compared with each resource id written as decimal text, so only
            // backgrounds chosen from this grid can match.
            if (mWidgetModelBean.getBg_pic_path().equals(String.valueOf(id))) {
                select_id = bg_pic_list.indexOf(id);
            }
        }
        bgRvAdapter.setSelect_id(select_id);
        bgRvAdapter.setOnItemClickListener((itemView, position, picId) -> {
            bgRvAdapter.setSelect_id(position);
            // Position 0 is the picture-request slot; every other position reports its index and
            // resource id.
            if (position == 0) {
                if (mResultDateBack != null){
                    mResultDateBack.getSystemPic();
                }

            } else {
                if (mResultDateBack != null){
                    mResultDateBack.bgPicPath(position, picId);
                }
            }
            bgRvAdapter.notifyDataSetChanged();
        });
        bgPicRV.setAdapter(bgRvAdapter);

    }

    private void initTextSetting(View view) {
        // When the font list has not been loaded, the page is left as inflated with neither the
        // font nor the colour list wired.
        if (NetDataMgr.getInstance().getTTFEntities() == null){
            return;
        }
        //ttf字体列表
        RecyclerView ttfRV = view.findViewById(R.id.ttf_rv);
        ttfRV.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        //LinearLayout的分隔线
        new LinearLayoutDivider.Builder()
                .setOrientation(RecyclerView.HORIZONTAL)
                .setDividerThickness(DpiUtils.dipTopx(10))
                .apply(ttfRV);
        TTFRvAdapter ttfRvAdapter = new TTFRvAdapter(mContext, NetDataMgr.getInstance().getTTFEntities(), R.layout.item_ttf);
        ttfRvAdapter.setOnItemClickListener((itemView, select_id, item) -> {
            // No redraw is requested here, so the highlight refreshes only when the adapter itself
            // rebinds.
            ttfRvAdapter.setSelect_id(select_id);
             if (mResultDateBack != null){
                 mResultDateBack.downloadTTF(item);
             }
        });
        // Without a stored typeface path, the first font is selected.
        if (TextUtils.isEmpty(mWidgetModelBean.getTypeface_path())) {
            ttfRvAdapter.setSelect_id(0);
        } else {
            String typeface_path = mWidgetModelBean.getTypeface_path();
            // Takes the last path segment: "a/b/font.ttf" splits to ["a", "b", "font.ttf"], so
            // "font.ttf" is matched against each font link.
            String[] split = typeface_path.split("/");
            if (split.length > 0 && split[split.length - 1].contains(".ttf")) {
                for (TTFEntity.TTFBean ttfBean : NetDataMgr.getInstance().getTTFEntities()) {
                    // The first font whose link contains that file name wins; with no match, the
                    // adapter keeps whatever selection it already had.
                    if (ttfBean.getLink().contains(split[split.length - 1])) {
                        int index = NetDataMgr.getInstance().getTTFEntities().indexOf(ttfBean);
                        ttfRvAdapter.setSelect_id(index);
                        ttfRV.smoothScrollToPosition(index);
                        break;
                    }
                }
            } else {
                // A path whose last segment is not a .ttf name falls back to the first font.
                ttfRvAdapter.setSelect_id(0);
            }
        }
        ttfRV.setAdapter(ttfRvAdapter);


        //字体颜色列表
        RecyclerView colorRV = view.findViewById(R.id.color_rv);
        colorRV.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        //LinearLayout的分隔线
        new LinearLayoutDivider.Builder()
                .setOrientation(RecyclerView.HORIZONTAL)
                .setDividerThickness(DpiUtils.dipTopx(10))
                .apply(colorRV);

        for (int i = 0; i < TTF_TEXT_COLOR_LIST.length; i++) {
            //找到现在的颜色索引
            if (Color.parseColor(TTF_TEXT_COLOR_LIST[i]) == selectColor) {
                select_color_index = i;
                break;
            }
        }
        // Palette as colour ints, so the stored text colour can be looked up by value.
        List<Integer> color_int_list = new ArrayList<>();
        for (String s : TTF_TEXT_COLOR_LIST) {
            color_int_list.add(Color.parseColor(s));
        }
        TextColorRvAdapter textColorRvAdapter = new TextColorRvAdapter(mContext, Arrays.asList(TTF_TEXT_COLOR_LIST), R.layout.item_text_color);
        // indexOf gives -1 when the stored colour is not in the palette, so no colour appears
        // selected.
        textColorRvAdapter.setSelect_id(color_int_list.indexOf(mWidgetModelBean.getText_color()));
        colorRV.setAdapter(textColorRvAdapter);
        textColorRvAdapter.setOnItemClickListener((itemView, select_id, item) -> {
            textColorRvAdapter.setSelect_id(select_id);
            // Updates the shared index and colour so a later rebuild of either page sees this
            // pick.
            select_color_index = select_id;
            selectColor = Color.parseColor(TTF_TEXT_COLOR_LIST[select_id]);
            if (mResultDateBack != null){
                mResultDateBack.textColor(selectColor);
            }
        });
        // Resets selectColor to the palette entry at select_color_index. If the earlier loop found
        // no match, this is the index kept from before (initially 1).
        selectColor = Color.parseColor(TTF_TEXT_COLOR_LIST[select_color_index]);

    }

}
