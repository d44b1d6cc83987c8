/*
 * Shows a centered, untitled dialog with the agreement tip text and two buttons; two substrings of
 * the tip become colored, non-underlined links that open AgreementActivity. onCreateDialog builds
 * the window and assigns mDialog and contentView, then calls initView, which needs both of them.
 * Accepting dismisses the dialog, stores HAD_READ_AGREEMENT as true through SharedPreferencesUtil,
 * and then calls the registered OnAgreeCallBack if one is set. Skipping dismisses the dialog and
 * ends the process with System.exit(0).
 */
package com.zy.timetoolsgp.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.AgreementActivity;
import com.zy.timetoolsgp.fragments.BaseDialogFragment;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.views.AlignTextView;

public class AgreementDialog extends BaseDialogFragment {

    /**
     * Optional listener set through setOnAgreeCallBack. It is read only when the accept button is
     * tapped, so it can be set at any time before that.
     */
    private OnAgreeCallBack mOnAgreeCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getLifecycleActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.dialog_agreement, null);
        mDialog.setContentView(contentView);
        // Taps outside the window do not close it, so the user has to choose one of the two
        // buttons.
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();  //得到当前窗体
        WindowManager.LayoutParams params = window.getAttributes();  //得到窗口的布局参数
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        initView();

        return mDialog;
    }

    private void initView() {
        AlignTextView contentTv = contentView.findViewById(R.id.content_tv);
        TextView iknowTv = contentView.findViewById(R.id.iknow_tv);
        TextView skipTv = contentView.findViewById(R.id.skip_tv);

        String totalStr = getString(R.string.agreement_tips);
        String termsStr = getString(R.string.fwsyxy);
        String privacyStr = getString(R.string.ysbhzc);

        // Each span is placed on the last occurrence of its link text inside the tip. The tip
        // string must contain both link strings for the span ranges to be valid.
        int termsIndex = totalStr.lastIndexOf(termsStr);
        int privacyIndex = totalStr.lastIndexOf(privacyStr);

        SpannableString spanableInfo = new SpannableString(totalStr);
        // Opens AgreementActivity with extra type 2 for the fwsyxy text, starting it from the
        // dialog's context.
        ClickableSpan childClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mDialog.getOwnerActivity(), AgreementActivity.class);
                intent.putExtra("type", 2);
                mDialog.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with the theme color and no underline.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
                ds.setUnderlineText(false);
            }
        };
        // Works like the first span but passes type 1, for the ysbhzc text.
        ClickableSpan childClickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mDialog.getOwnerActivity(), AgreementActivity.class);
                intent.putExtra("type", 1);
                mDialog.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
                ds.setUnderlineText(false);
            }
        };
        spanableInfo.setSpan(childClickableSpan1, termsIndex, termsIndex + termsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(childClickableSpan2, privacyIndex, privacyIndex + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spanableInfo);
        // Without LinkMovementMethod the ClickableSpans are drawn, but taps never reach their
        // onClick.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());  //开始响应点击事件

        iknowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // The flag is stored before agree() runs, so anything the callback reads from
                // preferences already sees true.
                SharedPreferencesUtil.putBoolean("HAD_READ_AGREEMENT", true);
                if (mOnAgreeCallBack!=null) mOnAgreeCallBack.agree();
            }
        });
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

                // Skipping stores nothing and ends the whole process, not just the dialog.
                System.exit(0);//程序退出
            }
        });
    }

    //---------------------------------------------------------设置回调---------------------------------------------------------
    public interface OnAgreeCallBack {
        void agree();
    }

    /**
     * Replaces any earlier listener. Passing null turns the callback off, because the accept
     * handler checks for null.
     */
    public void setOnAgreeCallBack(OnAgreeCallBack onAgreeCallBack) {
        mOnAgreeCallBack = onAgreeCallBack;
    }
}
