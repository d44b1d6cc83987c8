/*
 * Shows one countdown item together with its diary entries. It reads the DjsInfo from the
 * "djs_info" extra, computes the days to the item's date, and fills a header built from the
 * countdown list's row views. It then loads the entries from DairyMgr into a vertical list that
 * scrolls to today's entry. Tapping an entry or the add button opens AddDairyActivity with request
 * code 5474, passing the entry as "BEAN" and the item as "INFO". A returned result code of 200
 * reloads the list.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.adapters.DairyRvAdapter;
import com.zy.timetoolsgp.adapters.DjsListAdapter;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.manager.DairyMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DairyActivity extends BaseActivity {

    private DjsInfo mDjsInfo = null;
    private RecyclerView dairyRv;
    private List<DairyBean> mDairyBeanList = new ArrayList<>();
    private DairyRvAdapter mDairyRvAdapter;
    /**
     * Set by initDairyData to the listed entry whose date is today. A reload that finds no match
     * keeps the earlier value.
     */
    private DairyBean mTodayDairyBean = null;
    /**
     * Days from today to the item's date. Its sign picks the header wording, and zero means today.
     */
    private int distanceDays = 0;

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_dairy);
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColorId(R.color.white);

        //初始化自定义标头
        View v = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder customBarViewHolder = new CustomBarViewHolder(v);
        customBarViewHolder.titleTv.setText(getString(R.string.add_dairy));
        customBarViewHolder.leftIv.setVisibility(View.VISIBLE);
        customBarViewHolder.leftIv.setOnClickListener(view -> onBackPressed());

        //接收点数日的基础数据
        mDjsInfo = (DjsInfo) this.getIntent().getSerializableExtra("djs_info");

        int[] targetDate = mDjsInfo.getRingDetailDate();
        // Must be computed before initHead, which reads distanceDays.
        distanceDays = TimeUtils.getDayNumberToSomeDay(targetDate);

        initHead();

        dairyRv = findViewById(R.id.dairy_rv);
        dairyRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given mDairyBeanList itself, so initDairyData refills that same list and
        // notifies the adapter instead of replacing the list.
        mDairyRvAdapter = new DairyRvAdapter(this, mDairyBeanList, R.layout.item_dairy);
        mDairyRvAdapter.setOnItemClickListener((view, position, dairyBean) -> {
            FirebaseEventUtils.sendEvent("dsr_detail_dairy_item");
            Intent intent = new Intent(mContext, AddDairyActivity.class);
            intent.putExtra("BEAN", dairyBean);
            intent.putExtra("INFO", mDjsInfo);
            // Uses the same request code as the add button; onActivityResult ignores the code and
            // reloads only on result 200.
            safedk_DairyActivity_startActivityForResult(this, intent, 5474);
        });
        dairyRv.setAdapter(mDairyRvAdapter);

        initDairyData();

        //添加日记按钮
        findViewById(R.id.add_dairy).setOnClickListener(view -> {
            FirebaseEventUtils.sendEvent("dsr_detail_dairy_edit");
            Intent intent = new Intent(mContext, AddDairyActivity.class);
            // DairyMgr lists an entry for today (a blank one when none is saved), so this holds it;
            // AddDairyActivity requires "BEAN".
            intent.putExtra("BEAN", mTodayDairyBean);
            intent.putExtra("INFO", mDjsInfo);
            safedk_DairyActivity_startActivityForResult(this, intent, 5474);
        });
    }

    private void initHead() {
        String result = "";

        // The leading spaces let each suffix join directly onto the title.
        String todaySuffix = " " + getString(R.string.is_today);
        String stillSuffix = " " + getString(R.string.is_still);
        String pastSuffix = " " + getString(R.string.had_past);

        String targetLabel = getString(R.string.the_target_date) + " ";
        String startLabel = getString(R.string.the_starting_date) + " ";
        String dateLine = "";

        // Reuses the countdown list's ViewHolder type to hold the header's views, filled by hand
        // with no adapter involved.
        DjsListAdapter.ViewHolder holder = new DjsListAdapter.ViewHolder();
        View rootView = findViewById(R.id.djs_ll);
        holder.djsRootLl = rootView.findViewById(R.id.djsRootLl);
        holder.headIv = rootView.findViewById(R.id.head_iv);
        holder.headTv = rootView.findViewById(R.id.head_tv);
        holder.titleTv = rootView.findViewById(R.id.title_tv);
        holder.dateTv = rootView.findViewById(R.id.date_tv);
        holder.dayNumTv = rootView.findViewById(R.id.day_num_tv);
        holder.dayTv = rootView.findViewById(R.id.day);

        holder.dayNumTv.setVisibility(View.VISIBLE);
        holder.dayTv.setVisibility(View.VISIBLE);
        // Only the absolute value is shown, and the wording carries the direction. For example,
        // distanceDays = -3 shows 3 with the "had past" suffix and the starting-date label.
        holder.dayNumTv.setText(String.valueOf(Math.abs(distanceDays)));

        //比较当前日期与目标点数日的关系
        if (distanceDays == 0) {
            result = mDjsInfo.title + todaySuffix;
            dateLine = targetLabel + TimeUtils.getDsrDateString(mContext, mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
            // On the day itself the number and unit are hidden but still take up their space.
            holder.dayNumTv.setVisibility(View.INVISIBLE);
            holder.dayTv.setVisibility(View.INVISIBLE);
        } else if (distanceDays > 0) {
            result = mDjsInfo.title + stillSuffix;
            dateLine += targetLabel + TimeUtils.getDsrDateString(mContext, mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
        } else {
            result = mDjsInfo.title + pastSuffix;
            dateLine += startLabel + TimeUtils.getDsrDateString(mContext, mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
        }

        LogUtil.i("titleTxt=" + result);
        String titleTxt = result;
        // Posted so it runs after layout, when getWidth and getLineCount reflect the real view. It
        // starts at 17sp and lowers the size by 1sp until the text fits on one line within the
        // width.
        holder.titleTv.post(() -> {
            //最大字体17sp
            float maxSize = 17;
            holder.titleTv.setTextSize(maxSize);
            boolean needCut = true;
            while (needCut) {
                boolean overWidth = holder.titleTv.getPaint().measureText(titleTxt) > holder.titleTv.getWidth();
                boolean overLine = holder.titleTv.getLineCount() > 1;
                needCut = overWidth || overLine;
                if (needCut) {
                    //减小字体
                    maxSize--;
                    holder.titleTv.setTextSize(maxSize);
                }
            }
        });

        // Runs before the posted task above, so the shrink loop measures the text that is set
        // here.
        holder.titleTv.setText(result);
        holder.dateTv.setText(dateLine);

        //处理头像
        if (TextUtils.isEmpty(mDjsInfo.path)) {
            if (mDjsInfo.mipmap_id > -1) {
                holder.headIv.setVisibility(View.VISIBLE);
                holder.headTv.setVisibility(View.INVISIBLE);
                Glide.with(mContext).load(ContextCompat.getDrawable(mContext, ChoicePicDialog.head_id[mDjsInfo.mipmap_id])).apply(RequestOptions.bitmapTransform(new RoundedCorners((int) DpiUtils.dipTopx(10)))).into(holder.headIv);
            } else {
                holder.headIv.setVisibility(View.INVISIBLE);
                holder.headTv.setVisibility(View.VISIBLE);
                GradientDrawable myGrad = new GradientDrawable();
                myGrad.setColor(Color.parseColor(mDjsInfo.defaultColor));
                myGrad.setCornerRadius(DpiUtils.dipTopx(10));//设置圆角
                holder.headTv.setBackground(myGrad);//添加圆角color
                // substring(0, 1) requires a non-empty title.
                holder.headTv.setText(mDjsInfo.title.substring(0, 1).toUpperCase());
            }
        } else {
            holder.headIv.setVisibility(View.VISIBLE);
            holder.headTv.setVisibility(View.INVISIBLE);
            Glide.with(mContext).load(mDjsInfo.path).apply(RequestOptions.bitmapTransform(new RoundedCorners((int) DpiUtils.dipTopx(10)))).into(holder.headIv);
        }
    }

    private void initDairyData() {
        mDairyBeanList.clear();
        mDairyBeanList.addAll(DairyMgr.getDairyListByDjsId(mContext, mDjsInfo));
        mDairyRvAdapter.notifyDataSetChanged();

        int pos = 0;
        int[] todayDate = TimeUtils.getNumberToadyDate();
        // The loop does not stop at a match, so if several entries share today's date the last one
        // wins. Without a match, pos stays 0 and the list scrolls to the top.
        for (DairyBean dairyBean : mDairyBeanList) {
            if (dairyBean.getDairyDates()[0] == todayDate[0] && dairyBean.getDairyDates()[1] == todayDate[1] && dairyBean.getDairyDates()[2] == todayDate[2]) {
                mTodayDairyBean = dairyBean;
                pos = mDairyBeanList.indexOf(dairyBean);
            }
        }

        dairyRv.smoothScrollToPosition(pos);
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void doSomethingOnResume() {
    }

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i("resultCode=" + resultCode);
        //如更改数据就刷新
        if (resultCode == 200) {
            initDairyData();
        }
    }

    /**
     * Static helper that logs the call through Logger and then starts the activity for a result. A
     * null intent returns without starting anything.
     */
    public static void safedk_DairyActivity_startActivityForResult(DairyActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/activitys/DairyActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
