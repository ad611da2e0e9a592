/*
 * Stores and reads cached images as files in FileUtil.LOCAL_IMAGE_PATH and creates that directory
 * when it is missing. createFilePath turns a URL into a path there through
 * StringUtil.extractFilename. getBitmap and savaBitmap look up and store a bitmap by the same file
 * name.
 */
package com.dalsaza.project.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片磁盘缓存，文件放在 FileUtil.LOCAL_IMAGE_PATH 下
 */
public class ImageCacheUtil {

    /**
     * 下载图片保存的路径：图片目录 + url最后一段
     */
    public String createFilePath(String url) {
        File dir = new File(FileUtil.LOCAL_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, StringUtil.extractFilename(url)).getPath();
    }

    public String getImgPath(String name) {
        return new File(FileUtil.LOCAL_IMAGE_PATH, name).getPath();
    }

    /**
     * 读取缓存的图片，没有返回null
     */
    public Bitmap getBitmap(String name) {
        File file = new File(FileUtil.LOCAL_IMAGE_PATH, name);
        if (!file.exists()) {
            return null;
        }
        // Returns null when the file is missing, so callers can treat a null result as a cache
        // miss.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 保存图片(PNG)
     */
    public void savaBitmap(String name, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        File dir = new File(FileUtil.LOCAL_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Written beside and then renamed, so that getBitmap on another thread never reads half a file.
        File part = new File(dir, name + ".part" + Thread.currentThread().getId());
        // The thread id in the .part name keeps two threads that save the same name from writing
        // into one temporary file.
        FileOutputStream out = new FileOutputStream(part);
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        part.renameTo(new File(dir, name));
    }
}
