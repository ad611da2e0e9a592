package com.dalsaza.project.util;

import android.content.Context;
import android.os.Environment;

import com.MyApplication;

import java.io.File;
import java.util.Locale;

public class Storage {

    private static final String[] units = new String[]{"KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "DB", "NB"};
    private static final long INTERVAL = 1024;

    /**
     * 得到单位
     *
     * @param size
     * @return
     */
    public static String toUnit(double size) {
        if (size < INTERVAL) {
            return String.format(Locale.getDefault(), "%.0f Bytes", size);
        } else {
            for (String unit : units) {
                size /= INTERVAL;
                if (size < INTERVAL) {
                    return String.format(Locale.getDefault(), "%.2f " + unit, size);
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * 获取外部存储空间大小，无效返回-1.
     *
     * @return the external storage free bytes
     */
    public static long getExternalStorageFreeBytes() {
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory()
                .getUsableSpace() : -1;
    }

    /**
     * 外部存储卡是否存在.
     *
     * @return true 外部存储卡存在，false不存在.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 返回的大小是字节数,没有缓存时返回0。
     * Bytes is cached / files , in bytes
     *
     * @return long
     */
    public static long getCacheSize(Context context) {
        return getCacheSize(getAppCacheDir(context));
    }

    /**
     * 遍历当前文件夹下(包括文件夹里面的文件)文件大小
     * The total number of bytes cached files directory
     *
     * @param dir
     */
    private static long getCacheSize(final File dir) {
        if (dir == null) {
            return 0;
        } else {
            long size = 0;
            // Gets the abstract list of directories and files in the abstract pathname directory
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    // Returns the file size (in bytes), return 0, if the file does not exist
                    size += file.length();
                } else if (file.isDirectory()) {
                    // If the path for the catalog, iterate over again
                    size += getCacheSize(file);
                }
            }
            return size;
        }
    }

    /**
     * 获得缓存目录
     *
     * @param context the context
     * @return the app cache directory
     */
    public static File getAppCacheDir(Context context) {
        return isExternalStorageMounted() ? getExternalCacheDir(context) : getCacheDir(context);
    }

    /**
     * 获得APP应用外部存储
     * The directory returned is the application-specific cache directory in
     * the shared cache space.
     *
     * @param context the context
     * @return the external cache directory
     */
    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 获得缓存目录
     *
     * @param context the context
     * @return the cache directory
     */
    private static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Checks if external storage is available for read and write.
     *
     * @return boolean
     */
    public static boolean isExternalStorageWriteable() {
        return isExternalStorageMounted();
    }

    /**
     * Gets the app workspace.
     * @return the app workspace
     */
    public static File getAppWorkspace() {

        // If we have external storage use it
        return isExternalStorageMounted() ?
                new File(Environment.getExternalStorageDirectory(), "KouYuJingHua") :
                new File(getCacheDir(MyApplication.getInstance()), "KouYuJingHua");
    }

}
