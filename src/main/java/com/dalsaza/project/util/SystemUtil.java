/*
 * Holds process-wide static state filled by two init calls. initSysterm sets SCREEN_WIDTH and the
 * OsInfo string, and initBroadcastManager stores the LocalBroadcastManager used by
 * sendLocalBroadCast and unRegisterReciver. The named send helpers instead look up the manager
 * from the given context on each call, so they work without that init; they broadcast actions such
 * as Constants.action_login, which NewBaseFragment listens for.
 */
package com.dalsaza.project.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 系统信息与本地广播工具
 */
public class SystemUtil {

    /** 系统信息，随请求发送给服务器 */
    public static String OsInfo = "";
    /** 屏幕宽度(px) */
    public static int SCREEN_WIDTH;

    /**
     * Null until initBroadcastManager runs; until then the helpers that read it do nothing.
     */
    private static LocalBroadcastManager localBroadcastManager;

    /**
     * 初始化系统信息
     */
    public static void initSysterm(Context context) {
        SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        // The format is "android;" + OS release + ";" + device model + ";" + version name, where
        // the version name is "" if the package lookup fails.
        OsInfo = "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + getVersion(context);
    }

    /**
     * 初始化广播管理器
     */
    public static void initBroadcastManager(Context context) {
        // Uses the application context so the stored manager does not hold on to an activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static LocalBroadcastManager getLocalBroadCastManager() {
        return localBroadcastManager;
    }

    public static void unRegisterReciver(BroadcastReceiver receiver) {
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    public static void sendLocalBroadCast(String action) {
        // Sends a fresh, empty Intent with only the action set.
        sendLocalBroadCast(action, new Intent());
    }

    public static void sendLocalBroadCast(String action, Intent intent) {
        if (localBroadcastManager != null) {
            // Overwrites any action already on the caller's intent.
            intent.setAction(action);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private static void send(Context context, String action, Intent intent) {
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** 登录成功 */
    public static void sendLoginSuccessBroadCast(Context context) {
        send(context, Constants.action_login, new Intent());
    }

    /** 退出登录 */
    public static void sendLogoutBroadCast(Context context) {
        send(context, Constants.action_logout, new Intent());
    }

    /** 充值卡充值成功 */
    public static void sendPayCardSuccessBroadCast(Context context) {
        send(context, Constants.action_pay_card, new Intent());
    }

    /** 订阅书籍成功 */
    public static void sendSubcribeBookSuccessBroadCast(Context context) {
        send(context, Constants.action_subcribe_book, new Intent());
    }

    /** 订阅/取消订阅作者 */
    public static void sendSubscribeAuthorBroadCast(Context context, Intent intent) {
        // The caller's intent carries the extras; its action is replaced with
        // action_subcribe_author.
        send(context, Constants.action_subcribe_author, intent);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, giving 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning null lets getVersion and getVersionCode fall back to "" and 0.
            return null;
        }
    }

    /** 版本名 */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** 版本号 */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }
}
