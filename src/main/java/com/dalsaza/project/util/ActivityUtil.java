/*
 * Opens an activity with a slide-in-from-bottom enter animation.
 */
package com.dalsaza.project.util;

import android.app.Activity;
import android.content.Intent;

import com.dalsaza.project.R;

/**
 * Activity 跳转动画
 */
public class ActivityUtil {

    /**
     * 从底部滑入打开界面(关闭时由 activity_out_to_bottom 滑出)
     */
    public static void startActivityFromBottom(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must follow startActivity directly; an exit animation of 0 means the current screen does
        // not animate.
        activity.overridePendingTransition(R.anim.activity_in_from_bottom, 0);
    }
}
