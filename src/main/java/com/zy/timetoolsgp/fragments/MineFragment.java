/*
 * Builds the profile tab. It sends every row of fragment_mine to one click handler and fills the
 * user name and avatar from the user info held by NetDataMgr each time the tab becomes visible. It
 * also hides or shows the VIP row when an event with code 9999 arrives. Clicks open the share
 * chooser, the store rating page, the support screen, the widget screen or the sort dialog. The
 * VIP screen opens only after the VIP flag and the subscription product list cached by the billing
 * code have both been checked.
 */
package com.zy.timetoolsgp.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.KfActivity;
import com.zy.timetoolsgp.activitys.WidgetActivity;
import com.zy.timetoolsgp.activitys.YearVipActivity;
import com.zy.timetoolsgp.dialogs.ChoiceSortDialog;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.LocalDataMgr;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.DpiUtils;
import com.zy.timetoolsgp.util.FirebaseEventUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.ToastUtils;
import com.zy.timetoolsgp.util.ViewUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    ImageView userAvatarIv;
    TextView userNameTv;

    @Override
    protected int setContentViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Only code 9999 is handled. Any other event code is ignored, so the VIP row keeps its
        // current visibility until a 9999 event arrives.
        if (event.getCode() == 9999) {
            if (LocalDataMgr.getInstance().IsVip) {
                rootView.findViewById(R.id.vip).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Pads numbers below 10 to two characters: 7 gives "07", while 12 gives "12" unchanged.
     */
    private String getTenString(final int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }


    @Override
    protected void initAllViews() {
        AppUtils.setStatusBarHeight(rootView.findViewById(R.id.custom_status_view));
        userAvatarIv = rootView.findViewById(R.id.user_avatar);
        userNameTv = rootView.findViewById(R.id.user_name);
        userAvatarIv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        rootView.findViewById(R.id.login).setOnClickListener(this);
        // The login row is hidden right after its listener is set. onClick has no case for its id,
        // nor for the avatar and name views, so those clicks reach the switch and do nothing.
        rootView.findViewById(R.id.login).setVisibility(View.GONE);
        rootView.findViewById(R.id.kf).setOnClickListener(this);
        rootView.findViewById(R.id.good_comment).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.vip).setOnClickListener(this);
        rootView.findViewById(R.id.sort).setOnClickListener(this);
        rootView.findViewById(R.id.widget).setOnClickListener(this);
    }

    @Override
    protected void onVisible() {
        AppUtils.setStatusBarMode(getReferenceActivity(), true);
        // When no user info is loaded yet, the name and avatar keep whatever the layout or an
        // earlier visit set.
        if (NetDataMgr.getInstance().getUserInfoBean() != null) {
            userNameTv.setText(NetDataMgr.getInstance().getUserInfoBean().getUsername());
            // The 2 dp corner radius is converted to pixels before Glide rounds the loaded avatar.
            Glide.with(getContext()).load(NetDataMgr.getInstance().getUserInfoBean().getHead_img_url()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)))).into(userAvatarIv);
        }
    }

    @Override
    protected void onHide() {
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch so a quick second tap on any row is dropped.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.share:
                //分享点击事件
                FirebaseEventUtils.sendEvent(FirebaseEventUtils.SHARE_APP);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the store page address built from this app's package name,
                // and the chooser is titled with the app name.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
                getReferenceActivity().startActivity(Intent.createChooser(intent, AppUtils.getAppName()));
                break;
            case R.id.good_comment:
                //评价事件
                FirebaseEventUtils.sendEvent(FirebaseEventUtils.GOOD_COMMENT);
                AppUtils.skipToAppDetail(getReferenceActivity());
                break;
            case R.id.kf:
                //客服点击事件
                startActivity(new Intent(getSoftReferenceContext(), KfActivity.class));
                break;
            case R.id.sort:
                ChoiceSortDialog choiceSortDialog = new ChoiceSortDialog();
                // The stored sort type, 1 when none was saved, preselects the dialog option.
                final int sortType = SharedPreferencesUtil.getInt("SORT_TYPE", 1);
                choiceSortDialog.setType(sortType);
                choiceSortDialog.resultDate(sort -> {
                    // The choice is saved before DjsMg.reGetData is called, so the reload reads
                    // the new sort type.
                    SharedPreferencesUtil.putInt("SORT_TYPE", sort);
                    DjsMg.reGetData();
                });
                choiceSortDialog.show(getFragmentManager());
                break;
            case R.id.vip:
                //年会员 绑定点击事件
                if (LocalDataMgr.getInstance().IsVip) {
                    ToastUtils.showToast(getString(R.string.toast_opened_vip));
                    return;
                }
                // The product list is filled by GooglePayUtil.querySkuList after the billing
                // connection succeeds. Until then it is empty and the VIP screen is not opened.
                if (NetDataMgr.getInstance().getSkuDetailsList().isEmpty()) {
                    ToastUtils.showToast(getString(R.string.dy_list_is_empty));
                    return;
                }
                startActivity(new Intent(getReferenceActivity(), YearVipActivity.class));
                break;
            case R.id.widget:
                //小组件点击事件
                startActivity(new Intent(getSoftReferenceContext(), WidgetActivity.class));
                break;
        }
    }

}
