// Stand-in for the Umeng social SDK's logger (com.umeng.socialize.utils.Log), which no registry
// serves: it writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    private static final String TAG = "umeng_social";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
