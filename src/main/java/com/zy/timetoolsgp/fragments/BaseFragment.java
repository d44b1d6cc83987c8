/*
 * Base for the app's fragments: it inflates a subclass's content layout once in onCreate, keeps it
 * in rootView, and on each onCreateView puts that same view into a fresh wrapper frame. Two flags
 * work together here: isVisible comes from the user-visible hint and from resume and pause, and
 * isPrepared is set once the view is attached. onVisible runs only when both hold, so subclasses
 * can defer work until they are really shown. The fragment is registered with EventBus from
 * onCreate to onDestroy, and each MessageEvent is forwarded to eventBusCall on the main thread.
 */
package com.zy.timetoolsgp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.activitys.BaseActivity;
import com.zy.timetoolsgp.util.LogUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends BackHandledFragment {

    protected View rootView;
    protected String mTag;

    protected SoftReference<BaseFragment> mFragment;
    protected SoftReference<BaseActivity> mSoftReference;

    /**
     * Returns the fragment held by the soft reference once onAttach has set it, and this before
     * that.
     */
    protected Fragment getReferenceFragment() {
        if (mFragment != null)
            return mFragment.get();
        return this;
    }

    /**
     * Prefers the activity captured in onAttach and falls back to getContext when that reference
     * is unset or cleared; setContentView relies on this during onCreate, which runs after
     * onAttach.
     */
    protected Context getSoftReferenceContext() {
        if (mSoftReference != null && mSoftReference.get() != null)
            return mSoftReference.get();
        return getContext();
    }

    protected BaseActivity getReferenceActivity() {
        if (mSoftReference != null && mSoftReference.get() != null)
            return mSoftReference.get();
        return (BaseActivity) getLifecycleActivity();
    }

    /**
     * The map is stored as a Serializable extra under the key "map", so a map that does not
     * implement Serializable fails the cast; requestCode identifies the result when it comes back
     * to this fragment.
     */
    protected void actionStartResultFromFragment(Class cls, Map map, int requestCode) {
        Intent intent = new Intent(getReferenceActivity(), cls);
        if (map != null)
            intent.putExtra("map", (Serializable) map);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Context context) {
        // mTag is set first so the log lines from every later lifecycle callback carry the class
        // name.
        mTag = getClass().getSimpleName() + "................>>>";
        super.onAttach(context);
        mFragment = new SoftReference<BaseFragment>(this);
        // The cast requires the host returned by getLifecycleActivity to be a BaseActivity.
        mSoftReference = new SoftReference<BaseActivity>((BaseActivity) getLifecycleActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume the hint is only recorded; onResume reads getUserVisibleHint and reports
        // the visibility at that point.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHint) {
        if (isVisibleToUser) {
            LogUtil.d(getClass().getSimpleName() + "------------>>>onPageStart");
            isVisible = true;
            // If the hint arrives before onCreateView, isPrepared is still false, so onVisible
            // waits until onCreateView finds isVisible set.
            if (isPrepared)
                onVisible();
        } else {
            LogUtil.d(getClass().getSimpleName() + "------------>>>onPageEnd");
            isVisible = false;
            // onHide runs whether or not isPrepared is set, so subclasses must cope with being
            // hidden before their views exist.
            onHide();
        }
    }

    protected boolean isVisible = false;
    protected boolean isPrepared = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");
        // The content view is built here, before any view callback, so setContentViewId cannot
        // depend on views; rootView then outlives view destruction and is reused.
        setContentView(setContentViewId());
        //注册订阅者
        EventBus.getDefault().register(this);
    }
    abstract protected int setContentViewId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        FrameLayout rootFL =  view.findViewById(R.id.root_frame_layout);
        // rootView outlives a destroyed view, so it leaves the old frame before joining the new
        // one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        rootFL.addView(rootView);
        initAllViews();
        // isPrepared is set only after initAllViews, so onVisible never runs against unbound
        // views.
        isPrepared = true;
        if (isVisible)
            onVisible();
        return view;
    }

    abstract protected void initAllViews();
    protected abstract void onVisible();
    protected abstract void onHide();

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(mTag + "onStart()");
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(mTag + "onResume()");
        if (getUserVisibleHint())
            onVisibilityChangedToUser(true, false);
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(mTag + "onPause()");
        if (getUserVisibleHint())
            onVisibilityChangedToUser(false, false);
    }
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(mTag + "onStop()");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(mTag + "onDestroy()");
        //解绑订阅者
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(mTag + "onDestroyView()");
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.d(mTag + "onBackPressed()");
        return false;
    }

    /**
     * EventBus accepts event.
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // The MAIN thread mode delivers events on the main thread, so eventBusCall can touch views
        // directly.
        eventBusCall(event);
    }
    /**
     * 处理订阅者接收到的事件类型
     * @param event
     */
    public abstract void eventBusCall(MessageEvent event);

    /**
     * Set the contentView for this fragment.
     * @param layoutResID Layout resource id
     */
    private void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so rootView stays detached until onCreateView
        // adds it to root_frame_layout.
        rootView = LayoutInflater.from(getSoftReferenceContext()).inflate(layoutResID, null, false);
    }
}
