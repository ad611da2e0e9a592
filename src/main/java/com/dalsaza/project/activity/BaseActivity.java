/*
 * Base for screens that share one HTTP client, one book data helper, a loading dialog and
 * login/logout notifications. onCreate registers two local broadcast receivers that route the
 * login and logout actions to empty hooks, which subclasses override; onDestroy unregisters them.
 * onResume reattaches the stored eetk cookie to the HTTP client each time the screen returns to
 * the foreground.
 */
package com.dalsaza.project.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.db.server.BookServer;
import com.dalsaza.project.util.net.AsyncHttp;

/**
 *
 * @description activity基类，获取asynhttp
 */
public class BaseActivity extends FragmentActivity {

    protected AsyncHttp asyncHttp;
    protected BookServer bookServer;
    /**
     * Set to this in onCreate. Subclasses use it as their Context and cast it to Activity.
     */
    protected Context baseContext;

    private Dialog loading;
    private TextView text_progress;//显示更新数据progress
    private LocalBroadcastManager localBroadcastManager;//通知用户登录的广播管理器
    private LoginBroadcastReceiver loginBroadcastReceiver;//广播登录，给其他界面使用
    private LogoutBroadCastRecevier logoutBroadCastRecevier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = BaseActivity.this;
        asyncHttp = AsyncHttp.getInstance(this);
        bookServer = BookServer.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if(localBroadcastManager!=null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.juesheng.login.action");
            loginBroadcastReceiver = new LoginBroadcastReceiver();
            localBroadcastManager.registerReceiver(loginBroadcastReceiver, filter);

            filter = new IntentFilter();
            filter.addAction("com.juesheng.logout.action");
            logoutBroadCastRecevier = new LogoutBroadCastRecevier();
            localBroadcastManager.registerReceiver(logoutBroadCastRecevier, filter);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a cookie saved through MyApplication.setCookies on
        // another screen applies as soon as this one is shown again.
        asyncHttp.addCookie("eetk", MyApplication.getCookies());

    }

    protected void showToast(String message) {
        if(this!=null){
            Toast.makeText(this,message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards. The cancel setting only blocks
     * touches outside the dialog.
     */
    public void showLoading() {
        if (loading == null) {
            loading = new Dialog(baseContext, R.style.loading_dialog);
            View view = LayoutInflater.from(baseContext).inflate(R.layout.loading_dialog, null);
            text_progress = (TextView) view.findViewById(R.id.text_progress);
            loading.setContentView(view);
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show();
    }

    /**
     * Must follow showLoading, because text_progress is looked up only when the dialog is built.
     * An empty string is ignored and the label keeps its previous text.
     */
    public void updateLoadProgress(String progress) {
        if(TextUtils.isEmpty(progress)){
            return;
        }
        text_progress.setText(progress);
        text_progress.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a visible dialog before the window goes away.
        dismissLoading();
        if(localBroadcastManager!=null){
            if(loginBroadcastReceiver!=null){
                localBroadcastManager.unregisterReceiver(loginBroadcastReceiver);
            }

            if(logoutBroadCastRecevier!=null){
                localBroadcastManager.unregisterReceiver(logoutBroadCastRecevier);
            }
        }
        super.onDestroy();

    }
    /**
     * Called on the main thread when the login action is broadcast locally; it does nothing unless
     * a subclass overrides it.
     */
    protected void notificationUserLogin(){


    }
    protected void notificationUserLogout(){


    }
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action string again, although the receiver's filter already matches only
            // that one action.
            if(context!=null&&intent!=null&&intent.getAction().equals("com.juesheng.login.action")){
                notificationUserLogin();
            }
        }
    }
    class LogoutBroadCastRecevier extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context!=null&&intent!=null&&intent.getAction().equals("com.juesheng.logout.action")){
                notificationUserLogout();
            }
        }
    }
}
