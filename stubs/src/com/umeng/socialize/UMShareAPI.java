// Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.UMShareAPI), which no
// registry serves. Third-party sign-in is a service not rebuilt: getPlatformInfo hands back the
// platform account that the settings name (system properties umeng.uid, umeng.name, umeng.icon),
// or an error when no account is set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action reported to UMAuthListener for a profile request. */
    public static final int ACTION_GET_INFO = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String uid = System.getProperty("umeng.uid");
        if (uid == null || uid.isEmpty()) {
            listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("no " + platform + " account"));
            return;
        }
        // The keys the app reads: "openid" (QQ, WeChat) or "uid" (Weibo), and the profile fields.
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("screen_name", System.getProperty("umeng.name", ""));
        data.put("profile_image_url", System.getProperty("umeng.icon", ""));
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    /** Sign-in answers at once in getPlatformInfo, so no result comes back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** QQ's own sign-in screen is never opened, so it has no error to report. */
    public void HandleQQError(Activity activity, int requestCode, UMAuthListener listener) {
    }
}
