/*
 * Stateless static helpers whose only shared state is the precompiled phone pattern;
 * getFirstChineseIndex is what LrcUtil uses to split English from Chinese lyric text.
 */
package com.dalsaza.project.util;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Eleven digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * 毫秒转为 mm:ss
     */
    public static String formatTime(int time) {
        // 125000 ms gives 125 s and "02:05"; minutes are not capped at 59, so 3725000 ms gives
        // "62:05".
        int secs = time / 1000;
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }

    /**
     * 取url最后一段作为文件名
     */
    public static String extractFilename(String url) {
        if (url == null) {
            return null;
        }
        // With no slash, lastIndexOf returns -1 and the whole string is returned; "a/b/c.mp3"
        // gives "c.mp3", and a trailing slash gives "".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 第一个汉字(含中文标点)的位置，没有返回-1
     */
    public static int getFirstChineseIndex(String str) {
        if (str == null) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
            // The fullwidth forms block also holds fullwidth Latin letters and digits, which count
            // as Chinese here.
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否手机号
     */
    public static boolean isPhoneNum(String phone) {
        // Surrounding spaces are trimmed before matching.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
