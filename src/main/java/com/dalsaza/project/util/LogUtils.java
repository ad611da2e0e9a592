/*
 * Log helper whose e method takes a tag and a message and does nothing.
 */
package com.dalsaza.project.util;

public class LogUtils {

    public static void e(String tag, String value) {
    }
}
