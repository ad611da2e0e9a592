/*
 * Reports the state of the active network through the application context's ConnectivityManager,
 * giving NONE when there is no manager, no active network or no connection.
 */
package com.dalsaza.project.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.MyApplication;

/**
 * 网络类型：-1 无网络，1 移动网络，2 WIFI
 */
public class NetworkUtil {

    private static final int NONE = -1;
    private static final int MOBILE = 1;
    private static final int WIFI = 2;

    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than WIFI, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
