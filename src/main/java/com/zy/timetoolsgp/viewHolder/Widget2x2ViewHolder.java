/*
 * Builds the preview of a 2x2 countdown widget: a base frame is inflated, the layout named by the
 * model bean is placed inside it at the fixed 2x2 size, and the bean's background, blur, mask,
 * text colour and font are applied before title, date and day count are filled in. Each change
 * method writes its value back into the bean before updating the views, so the bean mirrors the
 * styling shown. adapterViewAndData must run first, because the change methods and refreshTime use
 * the views, context and info it sets. getWidgetView builds the same frame without a parent and
 * hands it back later.
 */
package com.zy.timetoolsgp.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.util.BlurUtil;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FileUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.TimeUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.views.RoundImageView;

public class Widget2x2ViewHolder {
    private View modelView;
    private TextView tittleTv;//标题textview
    private TextView dayNumberTv;//日期数字textview
    private TextView dayTv;//日期textview
    private TextView timeTv;
    private RoundImageView bgIv;
    private RoundImageView maskIv;

    private Context mContext;
    private WidgetModelBean mWidgetModelBean;
    private DjsInfo mDjsInfo;

    private Bitmap mBgBitmap;

    private FrameLayout mBaseModelFl;

    public WidgetModelBean getWidgetModelBean() {
        return mWidgetModelBean;
    }

    public void getWidgetView(Context context, WidgetModelBean widgetModelBean, OnReturnViewListener onReturnViewListener) {
        adapterViewAndData(context, null, widgetModelBean);

        // The 300 ms delay gives the background picture, which Glide loads asynchronously, time to
        // arrive before the frame is passed on; the frame has no parent here, so the caller has to
        // attach or measure it.
        new Handler().postDelayed(() -> onReturnViewListener.returnView(mBaseModelFl), 300);
    }

    public void adapterViewAndData(Context context, RelativeLayout modelLayout, WidgetModelBean widgetModelBean) {
        mWidgetModelBean = widgetModelBean;
        mDjsInfo = widgetModelBean.getInfo();
        mContext = context;

        // Inflating with a null root means the root layout parameters in the XML are not applied.
        mBaseModelFl = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.base_widget_2x2_layout, null);

        modelView = View.inflate(mContext, widgetModelBean.getXml_id(), null);
        FrameLayout widgetContentFl = mBaseModelFl.findViewById(R.id.content_fl);
        // This clears any children the base layout declares in the content frame, so only the
        // chosen model layout is shown.
        widgetContentFl.removeAllViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both sides are forced to the widget_2x2_size dimension, overriding the MATCH_PARENT
        // values above.
        layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.widget_2x2_size);
        layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.widget_2x2_size);

        widgetContentFl.addView(modelView, layoutParams);

        // A null layout means no on-screen container; otherwise the old preview is removed and the
        // new frame is centred in it.
        if (modelLayout != null) {
            modelLayout.removeAllViews();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            modelLayout.addView(mBaseModelFl, lp);
        }

        // Lookups go through the base frame, so ids from both the base and the model layout are
        // found; any of them may be missing in a given layout, which is why later code checks each
        // view for null.
        if (modelView != null) {
            tittleTv = mBaseModelFl.findViewById(R.id.widget_tittle_tv);
            timeTv = mBaseModelFl.findViewById(R.id.widget_date_tv);
            dayNumberTv = mBaseModelFl.findViewById(R.id.widget_days_number_tv);
            dayTv = mBaseModelFl.findViewById(R.id.widget_day_tv);

            bgIv = mBaseModelFl.findViewById(R.id.widget_bg_iv);
            maskIv = mBaseModelFl.findViewById(R.id.widget_mask_iv);

            View clockView = mBaseModelFl.findViewById(R.id.djs_vg);
            if (clockView != null) {
                clockView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // The path is either a file path containing ".jpg" or the decimal string of a drawable
        // resource id, as written by changeBgPic(int); any other text makes parseInt throw. An
        // empty path means a plain colour is used.
        if (!TextUtils.isEmpty(mWidgetModelBean.getBg_pic_path())) {
            if (mWidgetModelBean.getBg_pic_path().contains(".jpg")) {
                changeBgPic(mWidgetModelBean.getBg_pic_path());
            } else {
                changeBgPic(Integer.parseInt(mWidgetModelBean.getBg_pic_path()));
            }
        } else {
            changeBgColor(mWidgetModelBean.getBg_color());
        }
        // If the picture bitmap has not arrived yet, this only stores the progress, and the Glide
        // callback reads it back from the bean when it blurs.
        changeBgBlur(mWidgetModelBean.getBlur_progress());
        changeBgMask(mWidgetModelBean.getMask_progress());
        changeTextColor(mWidgetModelBean.getText_color());
        changeTextFont(mWidgetModelBean.getTypeface_path());

        setDjsData();
    }

    /**
     * Only the type_3 layout shows a running hours, minutes and seconds count, so this must be
     * called again for every tick; the other layouts are left unchanged.
     */
    public void refreshTime() {
        if (mWidgetModelBean != null) {
            if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_3) {
                if (dayNumberTv != null) {
                    int[] day_hour_minute_second = TimeUtils.getTimeToSomeDay(mDjsInfo.getRingDetailDate());
                    // Days are folded into hours, so the hour part can exceed 24, and absolute
                    // values make past dates count up without a sign.
                    int hour = Math.abs(day_hour_minute_second[0] * 24 + day_hour_minute_second[1]);
                    int minute = Math.abs(day_hour_minute_second[2]);
                    int second = Math.abs(day_hour_minute_second[3]);
                    String time = "";
                    if (hour < 10) {
                        time += "0" + hour;
                    } else {
                        time += hour;
                    }
                    time += ": ";
                    if (minute < 10) {
                        time += "0" + minute;
                    } else {
                        time += minute;
                    }
                    time += ": ";
                    if (second < 10) {
                        time += "0" + second;
                    } else {
                        time += second;
                    }
                    // The size starts at 20 and loses 2.5 for each character beyond 10: "26: 05:
                    // 09" has 10 characters and gets 20, while 100 hours gives 11 characters and
                    // 17.5.
                    float currentTextSize = 20 - (time.length() - 10) * 2.5f;
                    dayNumberTv.setTextSize(currentTextSize);
                    dayNumberTv.setText(time);
                }
            }
        }
    }

    /**
     * 设置倒数日标题与天数
     */
    private void setDjsData() {
        Context context = modelView.getContext();
        String tittle = mDjsInfo.title;
        // The count is signed for past or future dates; only its absolute value is displayed.
        int numberToSomeDay = TimeUtils.getDayNumberToSomeDay(mDjsInfo.getRingDetailDate());

        if (tittleTv != null) {
            // The helper lowers the text size by 1 after each layout pass until the text fits on
            // one line.
            ViewUtils.setSingleLineTextView(tittleTv);
            tittleTv.setText(tittle);
        }
        if (timeTv != null) {
            ViewUtils.setSingleLineTextView(timeTv);
            String widgetDateString = TimeUtils.getWidgetDateString(context, mDjsInfo.target_date[0], mDjsInfo.target_date[1], mDjsInfo.target_date[2]);
            timeTv.setText(widgetDateString);
        }
        if (dayNumberTv != null) {
            // The layout's own size, converted from pixels, is the base; each layout then shrinks
            // it in steps for 4-digit and 5-or-more-digit counts, for example type_1 with 1234
            // days and a base of 30 ends at 27.
            float currentTextSize = DpiUtils.pxTodip(dayNumberTv.getTextSize());
            String dayNum = String.valueOf(Math.abs(numberToSomeDay));
            if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_1) {
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 6;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 3;
                }
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_4 || mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_2) {
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 8;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 4;
                }
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_3) {
                // The type_3 layout replaces the day count with the same hours, minutes and
                // seconds text as refreshTime, but shrinks from the layout size rather than from
                // 20.
                int[] day_hour_minute_second = TimeUtils.getTimeToSomeDay(mDjsInfo.getRingDetailDate());
                int hour = Math.abs(day_hour_minute_second[0] * 24 + day_hour_minute_second[1]);
                int minute = Math.abs(day_hour_minute_second[2]);
                int second = Math.abs(day_hour_minute_second[3]);
                String time = "";
                if (hour < 10) {
                    time += "0" + hour;
                } else {
                    time += hour;
                }
                time += ": ";
                if (minute < 10) {
                    time += "0" + minute;
                } else {
                    time += minute;
                }
                time += ": ";
                if (second < 10) {
                    time += "0" + second;
                } else {
                    time += second;
                }
                currentTextSize -= (time.length() - 10) * 2.5f;
                LogUtil.i("model 3 textsize=" + currentTextSize);
                dayNum = time;
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_5) {
                // These layouts must contain the day label view, since dayTv is used here without
                // a null check; the label shrinks along with the number.
                float dayTvTextSize = DpiUtils.pxTodip(dayTv.getTextSize());
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 12;
                    dayTvTextSize -= 3;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 6;
                    dayTvTextSize -= 2;
                }
                dayTv.setTextSize(dayTvTextSize);
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_6) {
                float dayTvTextSize = DpiUtils.pxTodip(dayTv.getTextSize());
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 18;
                    dayTvTextSize -= 3;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 9;
                    dayTvTextSize -= 2;
                }
                dayTv.setTextSize(dayTvTextSize);
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_7) {
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 15;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 6;
                }
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_8) {
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 15;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 6;
                }
            } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_9) {
                float dayTvTextSize = DpiUtils.pxTodip(dayTv.getTextSize());
                if (Math.abs(numberToSomeDay) >= 10000) {
                    currentTextSize -= 12;
                    dayTvTextSize -= 4;
                } else if (Math.abs(numberToSomeDay) >= 1000) {
                    currentTextSize -= 6;
                    dayTvTextSize -= 2;
                }
                dayTv.setTextSize(dayTvTextSize);
            }

            // The size is passed without a unit, so it is read as scaled pixels.
            dayNumberTv.setTextSize(currentTextSize);
            dayNumberTv.setText(dayNum);
        }
    }

    /**
     * Setting a picture zeroes the colour so the bean records a single background source, and the
     * mask is shown over the picture.
     */
    public void changeBgPic(String bgPicPath) {
        LogUtil.i("设置背景图片：" + bgPicPath);
        mWidgetModelBean.setBg_pic_path(bgPicPath);
        mWidgetModelBean.setBg_color(0);
        maskIv.setVisibility(View.VISIBLE);

        Glide.with(mContext).asBitmap().load(bgPicPath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mBgBitmap = resource;
                // Blur progress from 0 to 100 maps to a radius from 0 to 25, so 60 gives 15.
                bgIv.setImageBitmap(BlurUtil.with(mContext)
                        .bitmap(mBgBitmap)
                        .radius((int) (mWidgetModelBean.getBlur_progress() / 100f * 25f))
                        .blur());
            }

            // Nothing is cleared here, so the view keeps the last blurred bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * The id is stored as its decimal string so adapterViewAndData can parse it back on the next
     * build.
     */
    public void changeBgPic(int bgPicResId) {
        LogUtil.i("设置背景图片：" + bgPicResId);
        mWidgetModelBean.setBg_pic_path(String.valueOf(bgPicResId));
        mWidgetModelBean.setBg_color(0);
        maskIv.setVisibility(View.VISIBLE);

        Glide.with(mContext).asBitmap().load(bgPicResId).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mBgBitmap = resource;
                bgIv.setImageBitmap(BlurUtil.with(mContext)
                        .bitmap(mBgBitmap)
                        .radius((int) (mWidgetModelBean.getBlur_progress() / 100f * 25f))
                        .blur());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * A colour empties the picture path and hides the mask, which only covers pictures.
     */
    public void changeBgColor(int bgColor) {
        LogUtil.i("设置背景颜色：" + bgColor);
        mWidgetModelBean.setBg_color(bgColor);
        mWidgetModelBean.setBg_pic_path("");
        // The picture loaded before is dropped, so a later blur keeps the colour.
        mBgBitmap = null;

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor);

        bgIv.setImageDrawable(gd);
        maskIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Blur is always computed from the unblurred bitmap, so repeated changes do not stack; with a
     * colour background there is no bitmap and only the progress is kept.
     */
    public void changeBgBlur(int progress) {
        mWidgetModelBean.setBlur_progress(progress);
        if (mBgBitmap != null)
            bgIv.setImageBitmap(BlurUtil.with(mContext)
                    .bitmap(mBgBitmap)
                    .radius((int) (progress / 100f * 25f))
                    .blur());
    }

    /**
     * Alpha runs linearly from 0.2 at progress 0 to 0.7 at 100, so 50 gives 0.45.
     */
    public void changeBgMask(int progress) {
        mWidgetModelBean.setMask_progress(progress);
        maskIv.setAlpha(progress / 100f * 0.5f + 0.2f);
    }

    /**
     * The chosen colour goes to every text view first, then some layouts override parts of it.
     */
    public void changeTextColor(int color) {
        mWidgetModelBean.setText_color(color);
        if (tittleTv != null)
            tittleTv.setTextColor(color);
        if (dayNumberTv != null)
            dayNumberTv.setTextColor(color);
        if (dayTv != null)
            dayTv.setTextColor(color);
        if (timeTv != null)
            timeTv.setTextColor(color);
        // The type_4 title stays white whatever colour is chosen.
        if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_4) {
            if (tittleTv != null)
                tittleTv.setTextColor(Color.WHITE);
        }
        // For type_7 the title and date get green and blue raised by 0.19607843 on the 0 to 1
        // scale and capped at 1, so green 0.9 becomes 1.0; Color.valueOf needs API 26, and on
        // older devices they keep the plain colour.
        if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_7) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Color colorObject = Color.valueOf(color);
                Color newColorObject = Color.valueOf(colorObject.red(),
                        Math.min(colorObject.green() + 0.19607843f, 1),
                        Math.min(colorObject.blue() + 0.19607843f, 1));
                LogUtil.i("r=" + newColorObject.red() + " g=" + newColorObject.green() + " b=" + newColorObject.blue());
                if (tittleTv != null)
                    tittleTv.setTextColor(newColorObject.toArgb());
                if (timeTv != null)
                    timeTv.setTextColor(newColorObject.toArgb());
            }
        } else if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_9) {
            // The type_9 day number always uses a fixed colour.
            if (dayNumberTv != null)
                dayNumberTv.setTextColor(Color.parseColor("#64B19B"));
        }
    }

    /**
     * The typeface stays null when the path is empty or the file is absent, and null is passed to
     * the views, which falls back to the default typeface.
     */
    public void changeTextFont(String typefacePath) {
        mWidgetModelBean.setTypeface_path(typefacePath);
        Typeface typeface = null;
        if (!TextUtils.isEmpty(typefacePath) && FileUtils.checkFileExit(typefacePath))
            typeface = Typeface.createFromFile(typefacePath);

        if (tittleTv != null)
            tittleTv.setTypeface(typeface);
        if (dayNumberTv != null) {
            // Without a custom font the day number is plain in type_1 and type_2 and bold in all
            // other layouts.
            if (typeface == null) {
                if (mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_1 || mWidgetModelBean.getXml_id() == R.layout.widget_2x2_type_2) {
                    dayNumberTv.setTypeface(Typeface.DEFAULT);
                } else {
                    dayNumberTv.setTypeface(Typeface.DEFAULT_BOLD);
                }
            } else {
                dayNumberTv.setTypeface(typeface);
            }
        }
        if (dayTv != null)
            dayTv.setTypeface(typeface);
        if (timeTv != null)
            timeTv.setTypeface(typeface);
    }

    public TextView getTittleTv() {
        return tittleTv;
    }

    /**
     * A view set here receives later colour, font and text updates until adapterViewAndData looks
     * up the views again.
     */
    public void setTittleTv(TextView tittleTv) {
        this.tittleTv = tittleTv;
    }

    public TextView getDayNumberTv() {
        return dayNumberTv;
    }

    public void setDayNumberTv(TextView dayNumberTv) {
        this.dayNumberTv = dayNumberTv;
    }

    public TextView getDayTv() {
        return dayTv;
    }

    public void setDayTv(TextView dayTv) {
        this.dayTv = dayTv;
    }

    public TextView getTimeTv() {
        return timeTv;
    }

    public void setTimeTv(TextView timeTv) {
        this.timeTv = timeTv;
    }

    /**
     * Receives the finished frame from getWidgetView once its delay has passed.
     */
    public interface OnReturnViewListener {
        void returnView(View view);
    }
}
