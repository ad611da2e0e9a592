/*
 * Fixes the app's local directory layout: one workspace root with image, pdf, speech and txt
 * subfolders, all resolved once when the class loads. createMHFolder makes any missing folder,
 * createMHSphinx copies named files from assets/sync into the speech folder, and bytesToFile
 * writes a byte array to a path. I/O errors are logged and never thrown.
 */
package com.dalsaza.project.util;

import com.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件目录，都在应用工作目录(Storage.getAppWorkspace())下
 */
public class FileUtil {

    /**
     * Computed once at class initialisation, so every path below is fixed for the life of the
     * process.
     */
    public static final String LOCAL_PATH = Storage.getAppWorkspace().getAbsolutePath();
    public static final String LOCAL_IMAGE_PATH = LOCAL_PATH + File.separator + "image";
    public static final String LOCAL_PDF_PATH = LOCAL_PATH + File.separator + "pdf";
    public static final String LOCAL_SPEECH_PATH = LOCAL_PATH + File.separator + "speech";
    public static final String LOCAL_TXT_PATH = LOCAL_PATH + File.separator + "txt";
    /** 录音文件名后缀 */
    public static final String Record = "_record";

    /**
     * 创建应用目录
     */
    public static void createMHFolder() {
        String[] paths = {LOCAL_PATH, LOCAL_IMAGE_PATH, LOCAL_PDF_PATH, LOCAL_SPEECH_PATH, LOCAL_TXT_PATH};
        for (String path : paths) {
            File dir = new File(path);
            // mkdirs also creates missing parents; its result is ignored, so a folder that cannot
            // be made is not reported.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 把 assets/sync 下的语音识别文件复制到语音目录，已存在的不再复制
     */
    public static void createMHSphinx(String[] assetNames) {
        if (assetNames == null) {
            return;
        }
        for (String name : assetNames) {
            File target = new File(LOCAL_SPEECH_PATH, name);
            // An existing file is never overwritten, so a changed asset reaches only devices that
            // lack the file.
            if (target.exists()) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = MyApplication.getInstance().getAssets().open("sync/" + name);
                // Makes sure the speech folder exists even if createMHFolder was not called first.
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partial copy so the exists check above does not skip it on the next
                // call.
                target.delete();
            } finally {
                close(in);
                close(out);
            }
        }
    }

    /**
     * 字节写入文件
     */
    public static void bytesToFile(byte[] bytes, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // A bare file name has no parent, hence the null check.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            // Errors are swallowed, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Closes quietly: null is ignored and a failing close is only logged.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
