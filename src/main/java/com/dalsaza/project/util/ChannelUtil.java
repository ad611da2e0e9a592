/*
 * Reads the UMENG_CHANNEL meta-data value from the app's manifest, falling back to "official" when
 * the value is absent or the package lookup fails.
 */
package com.dalsaza.project.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 市场渠道：读取清单中的 UMENG_CHANNEL
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf also turns a meta-data value stored as a number into text, e.g.
                // 360 becomes "360".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
