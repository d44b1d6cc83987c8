/*
 * Shows short, long and icon toasts through two static Toast instances. Each is created lazily
 * from the application context on first use and then reused, so later calls replace the text of
 * the same toast rather than building new ones.
 */
package com.zy.timetoolsgp.util;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.R;

/**
 * 功能: 吐司工具类
 */
public class ToastUtils {
    /**
     * Shared by showToast and showLongToast. It is null until the first call runs init().
     */
    private static Toast mToast;
    private static void init() {
        mToast = new Toast(MainApplication.getContext());
        TextView textView = (TextView) View.inflate(MainApplication.getContext(), R.layout.toast_view, null);
        // Anchored at the bottom, offset 100 dp up through DpiUtils.
        mToast.setGravity(Gravity.BOTTOM, 0, DpiUtils.dipTopx(100.0F));
        mToast.setView(textView);
    }

    /**
     * @param info 表示吐司的内容
     */
    public static void showToast(String info) {

        if (mToast == null) {
            init();
        }
        // The cast requires toast_view's root view to be a TextView.
        TextView textView = (TextView) mToast.getView();
        textView.setText(info);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showLongToast(String info){
        if (mToast == null) {
            init();
        }
        TextView textView = (TextView) mToast.getView();
        textView.setText(info);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }

    private static Toast mCustomToast ;
    private static void initCustom(){
        mCustomToast = new Toast(MainApplication.getContext());
        View view = View.inflate(MainApplication.getContext(), R.layout.custom_toast_layout, null);
        mCustomToast.setView(view);
    }
    /**
     * custom_toast_layout must contain views with ids text and icon. imageId is a drawable
     * resource id.
     */
    public static void showCustomLongToast(int imageId, String info) {
        if (mCustomToast == null) {
            initCustom();
        }
        TextView textView = mCustomToast.getView().findViewById(R.id.text);
        textView.setText(info);
        ImageView imageView = mCustomToast.getView().findViewById(R.id.icon);
        imageView.setImageResource(imageId);

        mCustomToast.setGravity(Gravity.CENTER, 0, 0);
        mCustomToast.setDuration(Toast.LENGTH_LONG);
        mCustomToast.show();

    }
}
