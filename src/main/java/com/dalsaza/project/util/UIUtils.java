/*
 * Screen-size helpers: dip2px passes its arguments to SystemUtil.dip2px in swapped order, and
 * getScreenWidth reads the display width in pixels.
 */
package com.dalsaza.project.util;

import android.content.Context;

/**
 * 界面尺寸工具
 */
public class UIUtils {

    public static int dip2px(int dp, Context context) {
        return SystemUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
