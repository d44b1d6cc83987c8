/*
 * Common base for the app's screens, which fixes the order of lifecycle steps. onCreate registers
 * with EventBus, sets full screen and the shared base layout, and calls setRootView so the
 * subclass inflates its own layout into rootView. It then adds that view to the frame, calls
 * doSomethingOnCreate, and finally builds the loading dialog. onStart and onResume forward to
 * subclass hooks, and EventBus messages reach eventBusCall on the main thread. The class also runs
 * the photo-pick flow: storage permission, then the system picker, then a resize step, and finally
 * hadChoiceSystemPic with the path of the resulting file.
 */
package com.zy.timetoolsgp.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.fragments.BackHandledFragment;
import com.zy.timetoolsgp.interfaces.BackHandledInterface;
import com.zy.timetoolsgp.interfaces.BaseActivityActionCall;
import com.zy.timetoolsgp.util.AppUtils;
import com.zy.timetoolsgp.util.FileUtils;
import com.zy.timetoolsgp.util.LogUtil;
import com.zy.timetoolsgp.util.SystemUtils;
import com.zy.timetoolsgp.util.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements BackHandledInterface, BaseActivityActionCall {
    protected View statusView;
    protected AppCompatActivity mActivity;
    //防止点击多次
    protected long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two clicks that checkRepeatClick accepts.
     */
    protected long clickIntervalTime = 600;

    public abstract void setRootView();

    public abstract void doSomethingOnCreate();

    public abstract void doSomethingOnStart();

    public abstract void doSomethingOnResume();


    public abstract void eventBusCall(MessageEvent messageEvent);

    protected View rootView;
    public Dialog progressDialog;
    protected BackHandledFragment mBackHandedFragment;
    protected Context mContext;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(getClass().getSimpleName() + "--------------> onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(getClass().getSimpleName() + "--------------> onCreate");
        mActivity = this;
        mContext = this;
        // onDestroy undoes this registration, and onEvent carries the @Subscribe method that
        // EventBus expects a registered object to have.
        EventBus.getDefault().register(this);
        AppUtils.fullScreen(mActivity);
        setContentView(R.layout.activity_base_layout);
        statusView = findViewById(R.id.status_view);
        AppUtils.setStatusBarHeight(statusView);
        AppUtils.setStatusBarMode(this, true);

        //添加根布局
        setRootView();
        FrameLayout frameLayout = findViewById(R.id.frame_layout);
        frameLayout.addView(rootView);

        // Runs after rootView is attached, so subclasses can reach their views through either
        // rootView or findViewById.
        doSomethingOnCreate();

        // The dialog is built only after doSomethingOnCreate returns, so code in that hook must
        // not show progressDialog. onDestroy dismisses it.
        initDialog();
    }

    private void initDialog() {
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.setCancelable(false);//设置点击dialog不消失
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(getClass().getSimpleName() + "--------------> onStart");
        doSomethingOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(getClass().getSimpleName() + "--------------> onResume");
        doSomethingOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(getClass().getSimpleName() + "--------------> onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(getClass().getSimpleName() + "--------------> onDestroy");
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    public void setRootViewId(int layoutId) {
        // Inflated with no parent, so the layout root's own layout_ attributes are dropped and the
        // frame's default params apply when it is added.
        rootView = LayoutInflater.from(this).inflate(layoutId, null);
    }

    public void setRootViewView(View rootView) {
        this.rootView = rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        eventBusCall(messageEvent);
    }

    /**
     * 检查用户点击行为是否达到最小间隔标准
     */
    protected boolean checkRepeatClick() {
        // Returns true and records the time only when more than clickIntervalTime has passed since
        // the last accepted click. For example, after a click accepted at 1000 ms, a click at 1500
        // ms is rejected (gap 500 ≤ 600) and a click at 1700 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime > clickIntervalTime) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    public void setStatusViewColorId(int colorId) {
        if (statusView != null) {
            statusView.setBackgroundResource(colorId);
        }
    }

    public void setStatusViewColor(int color) {
        if (statusView != null) {
            statusView.setBackgroundColor(color);
        }
    }

    public void showStatusView() {
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public void hideStatusView() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    public void hideSoftKeyboard(Context context, View inputView) {
        if (inputView == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /**
         * 如果输入法在窗口上已经显示，则隐藏，反之则显示
         */
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void gotoChoiceSystemPic() {
        // Request code 12346 links this request to its branch in onRequestPermissionsResult. When
        // the permission is already held, the picker opens straight away with request code 1000.
        if (SystemUtils.checkPermission(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12346)) {
            SystemUtils.choicePhotoFromSystem(BaseActivity.this, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // hadAll stays true only if every entry is granted; an empty grantResults array also
        // leaves it true.
        boolean hadAll = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hadAll = false;
                break;
            }
        }

        // Storage requests for the photo picker are handled here. Any other request code is passed
        // to the subclass through hadGetPermission.
        if (requestCode == 12346) {
            if (hadAll) {
                SystemUtils.choicePhotoFromSystem(BaseActivity.this, 1000);
            } else {
                ToastUtils.showToast("not permission");
            }
        } else {
            hadGetPermission(hadAll, requestCode);
        }

    }

    @Override
    public void hadGetPermission(boolean had, int requestCode) {

    }

    @Override
    public void hadChoiceSystemPic(String path) {

    }

    /**
     * Target file for the resize step, kept between the 1000 and 1001 results.
     */
    protected File mSystemOutFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A two-step chain: result 1000 comes from the picker, and its Uri is resized into a new
        // JPG under request 1001; result 1001 then reports that file if it exists. Only the
        // request code and the returned data decide which path runs.
        if (requestCode == 1000) {
            if (data == null || data.getData() == null) {
                return;
            }
            mSystemOutFile = FileUtils.getNewJPGFile(mContext);
            SystemUtils.resizeImage(BaseActivity.this, data.getData(), mSystemOutFile, 1001);
        } else if (requestCode == 1001) {
            if (mSystemOutFile != null && mSystemOutFile.exists()) {
                hadChoiceSystemPic(mSystemOutFile.getPath());
            }
        }
    }
}
