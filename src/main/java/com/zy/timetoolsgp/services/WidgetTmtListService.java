package com.zy.timetoolsgp.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.manager.TomatoMgr;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.RoundProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面番茄钟-服务
 */

public class WidgetTmtListService extends RemoteViewsService {
    /**
     * Set to the service in onGetViewFactory and used by the factory for strings, colours and
     * building the progress view.
     */
    private Context mContext;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        mContext = this;
        return new ListRemoteViewFactory();
    }

    public class ListRemoteViewFactory implements RemoteViewsFactory {
        private List<TomatoClockBean> mBeanList = new ArrayList<>();


        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            mBeanList = new ArrayList<>();
            // Unlike the countdown widget, the copy is taken with no count check; an empty manager
            // list just gives zero rows.
            mBeanList.addAll(TomatoMgr.getInstance().getTomatoClockBeans());
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            if (mBeanList == null || mBeanList.isEmpty()) {
                return 0;
            }
            return mBeanList.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            if (mBeanList == null || mBeanList.isEmpty()) {
                return null;
            }
            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.item_widget_tmt_layout);

            // main
            Intent mainIntent = new Intent();
            // Rows are addressed by list position, so the handler must read the same ordering as
            // TomatoMgr.getTomatoClockBeans().
            mainIntent.setData(Uri.parse("widget://tmt?action=edit_tmt" + "&curr=" + position));
            views.setOnClickFillInIntent(R.id.root_ll, mainIntent);

            // start
            Intent startIntent = new Intent();
            startIntent.setData(Uri.parse("widget://tmt?action=start_tmt" + "&curr=" + position));
            // A second fill-in intent on the ring, so a tap there sends start_tmt rather than the
            // row's edit_tmt.
            views.setOnClickFillInIntent(R.id.round_iv, startIntent);

            views.setViewVisibility(R.id.day_num_tv, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            TomatoClockBean bean = mBeanList.get(position);
            if (null == bean) {
                return null;
            }

            // BG_SOURCE_IDS maps the entry's stored background index to a drawable resource id.
            int bg_resource_id = TomatoMgr.BG_SOURCE_IDS.get(bean.getBg_source_id());
            // getTime is divided by 60 and then by 1000 to give whole minutes; for example
            // 1,500,000 gives 25.
            String time_tips = String.format(mContext.getString(R.string.item_tomato_tips),
                    (bean.getTime() / 60 / 1000), bean.getFinish_times());

            //背景
            views.setImageViewResource(R.id.head_bg_iv, bg_resource_id);

            //标题
            views.setTextViewText(R.id.tittle_tv, bean.getName());

            //更新时间
            views.setTextViewText(R.id.time_tv, time_tips);

            //进度
            RoundProgressView formatRpv = new RoundProgressView(mContext);
            // RemoteViews cannot host a custom view, so the ring is built at 38dp, rendered to a
            // bitmap and set as an image.
            int size = DpiUtils.dipTopx(38);
            formatRpv.setSize(size, size);
            formatRpv.setStartColor(ContextCompat.getColor(mContext, R.color.green));
            formatRpv.setEndColor(ContextCompat.getColor(mContext, R.color.green));
            formatRpv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_eaeaea));
            formatRpv.setStrokeWidth(2.5f);
            formatRpv.setClockwise(true);
            formatRpv.setMaxPro(1);
            // The maximum is 1 and the current progress is 1 minus the remaining value, so a
            // remaining of 0 gives the maximum.
            formatRpv.setCurrentPro(1-bean.getRemaining());
            Bitmap bitmap = ViewUtils.getBitmapByView(formatRpv, size, size);
            views.setImageViewBitmap(R.id.round_iv, bitmap);

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // Position is used as the id; ids are declared unstable.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
