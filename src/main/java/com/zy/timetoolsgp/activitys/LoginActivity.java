/*
 * Phone login screen. The user types a number, asks for a code, then submits the number and the
 * code. Views are looked up and listeners attached in setRootView, not in doSomethingOnCreate.
 * onClick drops repeated clicks through ViewUtils.isRepeatClick and then dispatches by view id.
 * Only getCode checks the number locally; login sends whatever the fields hold.
 */
package com.zy.timetoolsgp.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;
import com.zy.timetoolsgp.viewHolder.CustomBarViewHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void eventBusCall(MessageEvent messageEvent) {

    }

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_login);


        View titleView = rootView.findViewById(R.id.title_bar_layout);
        CustomBarViewHolder titleHolder = new CustomBarViewHolder(titleView);
        titleHolder.bar.setBackgroundResource(R.color.white);
        titleHolder.titleTv.setVisibility(View.GONE);
        titleHolder.leftIv.setVisibility(View.VISIBLE);
        // The back icon is routed through onClick, where it is matched under the id left_iv.
        titleHolder.leftIv.setOnClickListener(this);

        phoneEt = rootView.findViewById(R.id.phone_et);
        codeEt = rootView.findViewById(R.id.code_et);
        rootView.findViewById(R.id.code_tv).setOnClickListener(this);
        rootView.findViewById(R.id.wx_login).setOnClickListener(this);
        rootView.findViewById(R.id.login_tv).setOnClickListener(this);
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColorId(R.color.white);
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void onClick(View v) {
        // Repeated clicks return early, so a double tap does not request two codes or send two
        // logins.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.code_tv:
                getCode();
                break;
            case R.id.wx_login:
                wxLogin();
                break;
            case R.id.left_iv:
                onBackPressed();
                break;
            case R.id.login_tv:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    EditText phoneEt;
    EditText codeEt;

    private void login() {
        // Phone login (1002): the number typed and the code the server sent to it
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("loginType", 1002);
        map.put("phone", phoneEt.getText().toString());
        map.put("code", codeEt.getText().toString());
        map.put("token", NetDataMgr.getInstance().getToken());
        // getSign is given the map after all the other fields are in it. A new field must be put
        // before this line for getSign to see it.
        map.put("sign", NetWorkUtils.getSign(map));
        NetWorkUtils.login(map);
    }

    private void getCode() {
        // The text is not trimmed, so a leading or trailing space makes the check fail.
        String phone = phoneEt.getText().toString();
        if (checkPhone(phone)) {
            NetWorkUtils.getCode(phone);
        } else {
            ToastUtils.showToast("手机号错误！");
        }
    }

    private boolean checkPhone(String phone) {
        // Accepts a 1 followed by exactly ten more digits, 11 digits in all. Spaces, dashes, a
        // leading + or a country code make it fail.
        Pattern pattern = Pattern.compile("^[1]\\d{10}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private void wxLogin() {

    }

}
