// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
// serves. It records events and pages in memory and sends nothing over the network.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /** Event ids in the order they were reported. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    /** Page records, "start:NAME" / "end:NAME", and "resume:CLASS" / "pause:CLASS" for sessions. */
    public static final List<String> PAGES = Collections.synchronizedList(new ArrayList<String>());
    public static UMAnalyticsConfig config;
    public static boolean activityDurationTrack = true;

    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig cfg) {
        config = cfg;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onPageStart(String page) {
        PAGES.add("start:" + page);
    }

    public static void onPageEnd(String page) {
        PAGES.add("end:" + page);
    }

    public static void onResume(Context context) {
        PAGES.add("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        PAGES.add("pause:" + context.getClass().getName());
    }
}
