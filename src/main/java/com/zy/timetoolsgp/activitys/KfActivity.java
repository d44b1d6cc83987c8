/*
 * Customer service screen. It collects a problem description and optional contact details and
 * posts them through NetWorkUtils. Two fixed character ranges of the agreement text are turned
 * into links to AgreementActivity. A QQ contact entry is kept only when the stored language
 * contains "zh". Button clicks go through the shared onClick, which drops repeats. An event with
 * code 100 closes the screen. Firebase events are logged when the layout is set and when a
 * suggestion is sent.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

public class KfActivity extends BaseActivity implements View.OnClickListener {


    EditText suggestEt;
    EditText contactEt;


    @Override
    public void eventBusCall(MessageEvent messageEvent) {
        // Only code 100 is acted on, by closing the screen. Every other code is ignored.
        switch (messageEvent.getCode()) {
            case 100:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_kf);
        // Logged each time the layout is set up, so every opening of this screen counts as one
        // "click_kf" event.
        FirebaseEventUtils.sendEvent("click_kf");
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColorId(R.color.title_bar_color);
        View titleView = findViewById(R.id.title_bar_layout);
        titleView.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHolder titleHolder = new CustomBarViewHolder(titleView);
        titleHolder.leftIv.setVisibility(View.VISIBLE);
        titleHolder.leftIv.setOnClickListener(v -> {
            onBackPressed();
        });

        suggestEt = rootView.findViewById(R.id.suggest);
        contactEt = rootView.findViewById(R.id.contact_info);
        rootView.findViewById(R.id.kf_qq).setOnClickListener(this);
        rootView.findViewById(R.id.post).setOnClickListener(this);
        rootView.findViewById(R.id.left_tv).setOnClickListener(this);

        TextView tvTittle = rootView.findViewById(R.id.title_tv);
        tvTittle.setText(getString(R.string.customer_service));
        TextView agreement = rootView.findViewById(R.id.agreement_tv);
        SpannableString sp = new SpannableString(agreement.getText());
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Type 2 opens the terms of service in AgreementActivity; the span below uses type
                // 1, the privacy policy.
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("type", 2);
                mContext.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Black with no underline, so the links look like the surrounding text.
                ds.setColor(ContextCompat.getColor(mContext, R.color.black));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mContext, R.color.black));
                ds.setUnderlineText(false);
            }
        };
        //根据需求设置对应的点击事件
        sp.setSpan(termsSpan,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans cover characters 0–4 and 7–11 of the agreement string. A translation must keep
        // the link words at those positions, and a text shorter than 11 characters makes setSpan
        // throw.
        sp.setSpan(privacySpan,7,11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(sp);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Outside Chinese locales, both the QQ button and the contact block are removed.
        if (!LocalDataMgr.getInstance().LANGUAGE.contains("zh")) {
            rootView.findViewById(R.id.kf_qq).setVisibility(View.GONE);
            rootView.findViewById(R.id.lxfs).setVisibility(View.GONE);
        }
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void onClick(View view) {
        // When checkRepeatClick returns false, the click is ignored before any dispatch.
        if (!checkRepeatClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.kf_qq:
                AppUtils.startQQ(this, "123456789");
                break;
            case R.id.post:
                postSuggest();
                break;
            case R.id.left_tv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void postSuggest(){
        // Only the suggestion is required. The contact field may be empty and is sent as an empty
        // string.
        if (TextUtils.isEmpty(suggestEt.getText())) {
            ToastUtils.showToast("请先填写您遇到的问题");
        } else {
            NetWorkUtils.postSuggest(suggestEt.getText().toString(),contactEt.getText().toString());
            FirebaseEventUtils.sendEvent("click_post_suggest");
        }
    }
}
