package com.zy.timetoolsgp.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.ChoicePicDialog;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.util.BitmapUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 桌面倒数日-服务
 */

public class WidgetDsrListService extends RemoteViewsService {

    /**
     * Set to the service itself in onGetViewFactory before the factory is returned, so the factory
     * can use it for strings, resources and Glide.
     */
    private Context mContext;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        mContext = this;
        return new ListRemoteViewFactory();
    }

    /**
     * Inner class so it can reach the outer service's mContext and getPackageName().
     */
    public class ListRemoteViewFactory implements RemoteViewsFactory {

        /**
         * Snapshot of entries read by getCount and getViewAt; it stays empty, so getCount returns
         * 0, until onDataSetChanged fills it.
         */
        private ArrayList<DjsInfo> mBeanList = new ArrayList<>();

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // A fresh list is built on each refresh, so rows from an earlier load never linger
            // alongside new ones.
            mBeanList = new ArrayList<>();
            // When DjsMg reports no entries the list is left empty and the widget shows no rows.
            if (DjsMg.getAllCount() > 0) {
                mBeanList.addAll(DjsMg.getAllDjsList());
            }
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
                // Returning null while the snapshot is empty lets the host fall back to its
                // loading view.
                return null;
            }
            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.item_widget_dsr_layout);
            DjsInfo bean = mBeanList.get(position);
            if (null == bean) {
                return null;
            }
            Intent intent = new Intent();
            // The row names its entry by id; MainActivity finds its page in DetailActivity when
            // tapped. The host merges this fill-in intent into the template set on the widget's list.
            intent.setData(Uri.parse("widget://dsr?action=show_dsr" + "&id=" + bean.id));
            views.setOnClickFillInIntent(R.id.root_ll, intent);
            views.setViewVisibility(R.id.day_num_tv, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);
            int day_num;
            //天数
            day_num = TimeUtils.getDayNumberToSomeDay(bean.getRingDetailDate());
            views.setTextViewText(R.id.day_num_tv, String.valueOf(Math.abs(day_num)));
            //更新信息
            String date;
            String is_today = mContext.getString(R.string.is_today);
            String is_still = mContext.getString(R.string.is_still);
            String had_past = mContext.getString(R.string.had_past);
            String target_date = mContext.getString(R.string.the_target_date) + " ";
            String start_date = mContext.getString(R.string.the_starting_date) + " ";
            // A zero count hides the number and "day" views and keeps only the target-date line;
            // here the title shrinks only past 16 chars, not the weighted 12 used below.
            if (0 == day_num) {
                if (bean.title.length() > 16) {
                    views.setTextViewTextSize(R.id.title_tv,TypedValue.COMPLEX_UNIT_SP,14);
                }
                date = target_date + bean.target_date[0] + "." + bean.target_date[1] + "." + bean.target_date[2];
                views.setViewVisibility(R.id.day_num_tv, View.GONE);
                views.setViewVisibility(R.id.day, View.GONE);
            } else if (day_num > 0) {
                int length = bean.title.length();
                char[] chars = bean.title.toCharArray();
                int count = 0;
                // Weights the title for width. Any char whose code is above 255 has a binary
                // string longer than 8 digits and counts twice. For example, seven CJK chars give
                // 7 + 7 = 14.
                for (char aChar : chars) {
                    String s = Integer.toBinaryString(aChar);
                    if (s.length() > 8) {
                        count = count + 1;
                    }
                }
                // A weighted length above 12, such as the 14 from seven CJK chars, switches the
                // title to 14sp; "abc" (3) keeps the layout's size.
                if ((length + count) > 12) {
                    views.setTextViewTextSize(R.id.title_tv,TypedValue.COMPLEX_UNIT_SP,14);
                }
                // target_date is joined by dots from its first three elements, in array order.
                date = target_date + bean.target_date[0] + "." + bean.target_date[1] + "." + bean.target_date[2];
            } else {
                int length = bean.title.length();
                char[] chars = bean.title.toCharArray();
                int count = 0;
                for (char aChar : chars) {
                    String s = Integer.toBinaryString(aChar);
                    if (s.length() > 8) {
                        count = count + 1;
                    }
                }
                if ((length + count) > 12) {
                    views.setTextViewTextSize(R.id.title_tv,TypedValue.COMPLEX_UNIT_SP,14);
                }
                // A negative count uses the starting-date label with the same dotted date.
                date = start_date + bean.target_date[0] + "." + bean.target_date[1] + "." + bean.target_date[2];
            }
            views.setTextViewText(R.id.title_tv, bean.title);
            views.setTextViewText(R.id.date_tv, date);
            //头像
            if (TextUtils.isEmpty(bean.path)) {
                if (bean.mipmap_id > -1) {
                    //mipmap
                    views.setViewVisibility(R.id.head_iv, View.VISIBLE);
                    views.setViewVisibility(R.id.head_tv, View.INVISIBLE);
                    // mipmap_id indexes ChoicePicDialog.head_id, so it must stay below that
                    // array's length.
                    int id = ChoicePicDialog.head_id[bean.mipmap_id];
                    // Corners are rounded to 10dp in code, since RemoteViews can only take a
                    // finished bitmap.
                    Bitmap round = BitmapUtils.getRoundBitmap(BitmapFactory.decodeResource(mContext.getResources(), id), DpiUtils.dipTopx(10));
                    views.setImageViewBitmap(R.id.head_iv, round);
                } else {
                    //文字
                    views.setViewVisibility(R.id.txt_bg, View.VISIBLE);
                    views.setViewVisibility(R.id.head_iv, View.INVISIBLE);
                    views.setViewVisibility(R.id.head_tv, View.VISIBLE);
                    // Draws a 43dp square filled with the entry's defaultColor with 10dp rounded
                    // corners. The uppercased first character of the title is shown over it in
                    // head_tv.
                    Bitmap bitmap = Bitmap.createBitmap(DpiUtils.dipTopx(43), DpiUtils.dipTopx(43), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint bitmapPaint = new Paint();
                    bitmapPaint.setColor(Color.parseColor(bean.defaultColor));
                    bitmapPaint.setStrokeWidth(DpiUtils.dipTopx(10));
                    bitmapPaint.setStyle(Paint.Style.FILL);
                    bitmapPaint.setAntiAlias(true);
                    RectF rect = new RectF(0, 0, DpiUtils.dipTopx(43), DpiUtils.dipTopx(43));
                    canvas.drawRoundRect(rect, DpiUtils.dipTopx(10), DpiUtils.dipTopx(10), bitmapPaint);
                    views.setViewVisibility(R.id.txt_bg, View.VISIBLE);
                    views.setImageViewBitmap(R.id.txt_bg, bitmap);
                    // substring(0, 1) needs a title with at least one character.
                    views.setTextViewText(R.id.head_tv, bean.title.substring(0, 1).toUpperCase());
                }
            } else {
                views.setViewVisibility(R.id.head_iv, View.VISIBLE);
                views.setViewVisibility(R.id.head_tv, View.INVISIBLE);
                // The host calls getViewAt on a binder thread and may block there, so the rounded
                // bitmap is loaded synchronously and set before the row is returned.
                try {
                    //自定义
                    views.setImageViewBitmap(R.id.head_iv, Glide.with(mContext).asBitmap().load(bean.path).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).submit().get());
                } catch (ExecutionException | InterruptedException e) {
                    // If the load fails or is interrupted, the row is still returned, just without
                    // a bitmap set on head_iv.
                    e.printStackTrace();
                }
            }
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the host use its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses item_widget_dsr_layout, so one view type.
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; with hasStableIds false the host does not rely on
            // ids surviving a data change.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
