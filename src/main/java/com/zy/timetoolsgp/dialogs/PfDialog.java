/*
 * Centered rating dialog. The build and each rating the user makes are logged as analytics events.
 * One second after the last change, it shows a thanks toast, opens KfActivity for ratings of 3 or
 * below or the app detail page for higher ones, then dismisses. KfActivity is started through a
 * static helper that logs a line and skips a null intent.
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import per.wsj.library.AndRatingBar;

public class PfDialog extends BaseDialogFragment {

    public static PfDialog newInstance() {
        return new PfDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FirebaseEventUtils.sendEvent("pf_dialog_show");
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//标题
        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.fragment_pf, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);

        Window mWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        mWindow.setAttributes(params);

        initView();
        return mDialog;
    }

    private void initView() {
        String thanks = getString(R.string.thanks_for_comment);
        AndRatingBar ratingBar = contentView.findViewById(R.id.ratingBar);
        // Bound to the calling thread's looper. A rating change within the delay replaces the
        // callback still waiting, so only the last rating is acted on.
        Handler handler = new Handler();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // Rating changes made in code arrive with fromUser false and are ignored, so they
            // trigger no event and no redirect.
            if (fromUser) {
                // The rating is cast to int for the event name. A rating of 3.5 logs
                // "pf_dialog_rating_3".
                FirebaseEventUtils.sendEvent("pf_dialog_rating_" + (int) rating);

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    ToastUtils.showToast(thanks);

                    // If the activity is gone when the delayed task runs, the redirect is skipped
                    // but dismiss still runs.
                    if (getLifecycleActivity() != null) {
                        // Compared as a float: 3.0 opens KfActivity, while 3.5 goes to the app
                        // detail page.
                        if (rating <= 3) {
                            safedk_FragmentActivity_startActivity(getLifecycleActivity(),
                                    new Intent(getLifecycleActivity(), KfActivity.class));
                        } else {
                            AppUtils.skipToAppDetail(getLifecycleActivity());
                        }
                    }
                    dismiss();
                }, 1000);
            }
        });
    }

    /**
     * Logs a fixed message through Logger, then starts the intent from the given activity. A null
     * intent returns without starting anything.
     */
    public static void safedk_FragmentActivity_startActivity(FragmentActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
