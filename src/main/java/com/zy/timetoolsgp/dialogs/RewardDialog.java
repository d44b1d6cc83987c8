/*
 * Rating dialog built from the fragment_pf layout. One second after the user's last rating change,
 * it shows a thanks toast, opens KfActivity for ratings of 3 or below or the app detail page
 * otherwise, and dismisses. It logs no analytics events. A message passed to newInstance goes into
 * the arguments and is copied into txt in onCreate.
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

import com.safedk.android.utils.Logger;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import per.wsj.library.AndRatingBar;

public class RewardDialog extends BaseDialogFragment {

    /**
     * onCreate replaces this with the "txt" argument, which is null if newInstance received null.
     */
    String txt = "";

    /**
     * The message goes into the arguments, so a fragment the system restores gets it back.
     */
    public static RewardDialog newInstance(String msg) {
        RewardDialog dialog = new RewardDialog();
        Bundle bundle = new Bundle();
        bundle.putString("txt", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments, which newInstance always sets. A dialog built another way would have
        // getArguments return null here.
        txt = getArguments().getString("txt");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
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
        // Bound to the calling thread's looper. Clearing pending callbacks before each post means
        // only the last rating within one second takes effect.
        Handler handler = new Handler();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    ToastUtils.showToast(thanks);

                    if (getLifecycleActivity() != null) {
                        if (rating <= 3) {
                            // Starts KfActivity through the fragment's own startActivity, by way
                            // of the static helper below.
                            safedk_RewardDialog_startActivity(this,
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
     * Logs a fixed message through Logger, then starts the intent from the given fragment. A null
     * intent returns without starting anything.
     */
    public static void safedk_RewardDialog_startActivity(RewardDialog dialog, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zy/timetoolsgp/dialogs/RewardDialog;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        dialog.startActivity(intent);
    }
}
