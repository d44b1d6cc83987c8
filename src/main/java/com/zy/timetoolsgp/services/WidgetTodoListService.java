package com.zy.timetoolsgp.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 桌面待办-服务
 */

public class WidgetTodoListService extends RemoteViewsService {

    /**
     * Assigned in onGetViewFactory; the factory uses it for colours and date text.
     */
    private Context mContext;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        mContext = this;
        return new ListRemoteViewFactory();
    }

    public class ListRemoteViewFactory implements RemoteViewsFactory {
        private List<BacklogBean> mBeanList = new ArrayList<>();

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            mBeanList = new ArrayList<>();
            // Ranked order matters: getItemTittle groups headers by comparing adjacent rows.
            mBeanList.addAll(BacklogMgr.getInstance().getRankBacklogBeans());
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
                    R.layout.item_widget_todo_layout);
            Intent intent = new Intent();
            intent.setData(Uri.parse("widget://todo?action=show_todo" + "&curr=" + position));
            views.setOnClickFillInIntent(R.id.root_ll, intent);
            BacklogBean bean = mBeanList.get(position);

            //点击状态
            Intent stateIntent = new Intent();
            stateIntent.setData(Uri.parse("widget://todo?action=do_finish" + "&curr=" + position));
            // The state icon gets its own fill-in intent, so a tap on it sends do_finish instead
            // of the row's show_todo.
            views.setOnClickFillInIntent(R.id.backlog_finish_state_iv, stateIntent);

            //标题
            views.setTextViewText(R.id.backlog_tittle_tv, bean.getName());

            //状态切换
            if (bean.isFinish()) {
                views.setImageViewResource(R.id.backlog_finish_state_iv, R.mipmap.icon_circle_select);
                views.setTextColor(R.id.backlog_tittle_tv, ContextCompat.getColor(mContext, R.color.grey_bbbbbb));
            } else {
                views.setImageViewResource(R.id.backlog_finish_state_iv, R.mipmap.icon_circle);
                views.setTextColor(R.id.backlog_tittle_tv, ContextCompat.getColor(mContext, R.color.grey_1A1A1A));
            }

            //tittle
            String item_tittle = getItemTittle(position, bean);
            if (TextUtils.isEmpty(item_tittle)) {
                views.setViewVisibility(R.id.item_tittle_tv, View.GONE);
            } else {
                views.setViewVisibility(R.id.item_tittle_tv, View.VISIBLE);
                views.setTextViewText(R.id.item_tittle_tv, item_tittle);
            }

            //日期
            views.setTextViewText(R.id.backlog_date_tv, TimeUtils.getToDoDateString(mContext, bean.getYear(), bean.getMonth(), bean.getDate()));
            // Date colour: finished is light grey, open and overdue is red, open and not overdue
            // is mid grey.
            views.setTextColor(R.id.backlog_date_tv, ContextCompat.getColor(mContext, !bean.isFinish() ? (bean.isHadOverTime() ? R.color.red : R.color.grey_999999) : R.color.grey_bbbbbb));

            //是否展示时间
            if (bean.isHadOverTime() || bean.isFinish()) {
                views.setViewVisibility(R.id.backlog_date_tv, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.backlog_date_tv, View.GONE);
            }
            return views;
        }

        /**
         * Returns a header only at the start of a run of equal date titles. For titles A, A, B the
         * rows get A, "", B. A title that comes back after a different one gets a header again.
         * Objects.equals treats two null titles as equal.
         */
        private String getItemTittle(int position, BacklogBean bean) {
            if (position == 0) {
                return bean.getDateTittle();
            } else {
                if (Objects.equals(mBeanList.get(position - 1).getDateTittle(), bean.getDateTittle())) {
                    return "";
                } else {
                    return bean.getDateTittle();
                }
            }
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
            // Position serves as the id; hasStableIds is false, so ids are not expected to persist
            // across refreshes.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
