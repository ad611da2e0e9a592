/*
 * Base fragment with a fixed life cycle. The subclass picks its layout in onCreate; the first
 * onCreateView inflates it and calls initView and then initData once, and later onCreateView calls
 * hand back the same view. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, routes the login and logout actions to two overridable hooks, and a reusable loading
 * dialog is offered.
 */
package com.dalsaza.project.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaza.project.R;
import com.dalsaza.project.util.Constants;

/**
 * fragment基类：子类在onCreate里setContentResource，布局创建后依次调用initView、initData；
 * 收到登录/退出登录的本地广播时调用notificationUserLogin/notificationUserLogout。
 */
public abstract class NewBaseFragment extends Fragment {

    protected Activity activity;
    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Must be set before onCreateView; if it is left at 0, inflating resource 0 throws.
     */
    private int contentResource;
    /**
     * Kept for the fragment's whole life so the view and the data loaded into it survive detach
     * and re-attach.
     */
    private View rootView;
    private Dialog loading;
    private BroadcastReceiver loginReceiver;

    protected void setContentResource(int layoutId) {
        this.contentResource = layoutId;
    }

    abstract void initView(View view, @Nullable Bundle savedInstanceState);

    abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here because onAttach runs before onCreate, which needs the activity for the
        // broadcast manager.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // The receiver lives from onCreate to onDestroy, so the hooks fire even while the view is
        // detached.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Constants.action_login.equals(intent.getAction())) {
                    notificationUserLogin();
                } else if (Constants.action_logout.equals(intent.getAction())) {
                    notificationUserLogout();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.action_login);
        filter.addAction(Constants.action_logout);
        localBroadcastManager.registerReceiver(loginReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 切换tab时fragment只是detach，布局保留下来，不再重新加载数据
        if (rootView == null) {
            // Inflated without attaching; the framework adds the returned view to container.
            rootView = inflater.inflate(contentResource, container, false);
            initView(rootView, savedInstanceState);
            initData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // A reused rootView was first removed from any old parent, because a View that still has a
        // parent cannot be added again.
        return rootView;
    }

    public void showLoading() {
        // With no activity, or one that is finishing, there is no window to show the dialog in.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built once and reused; outside touches do not cancel it.
        if (loading == null) {
            loading = new Dialog(activity, R.style.loading_dialog);
            loading.setContentView(LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null));
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Empty by default; subclasses override it to react to Constants.action_login.
     */
    protected void notificationUserLogin() {
    }

    protected void notificationUserLogout() {
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        if (localBroadcastManager != null && loginReceiver != null) {
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }
}
