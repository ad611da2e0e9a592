// Stand-in for the Youdao ad SDK's image fetcher (com.youdao.sdk.nativeads.ImageService), which no
// registry serves. It downloads the given image URLs on a background thread and reports the
// bitmaps, or the failure, on the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageService {
    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> bitmaps);

        void onFail();
    }

    public static void get(Context context, List<String> urls, final ImageServiceListener listener) {
        final List<String> todo = new ArrayList<>(urls);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> bitmaps = new HashMap<>();
                boolean ok = true;
                for (String url : todo) {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        // reported below as a failure
                    }
                    if (bitmap == null) {
                        ok = false;
                        break;
                    }
                    bitmaps.put(url, bitmap);
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess(bitmaps);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
