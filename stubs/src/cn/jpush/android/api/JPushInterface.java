// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
// Push delivery is a service not rebuilt here: it only keeps what the app tells it.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {
    public static boolean debugMode;
    /** Application context given to init, null before it. */
    public static Context context;
    /** Class name of the activity last resumed and not yet paused, or null. */
    public static String resumedActivity;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getName().equals(resumedActivity)) {
            resumedActivity = null;
        }
    }
}
