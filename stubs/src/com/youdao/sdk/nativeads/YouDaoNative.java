// Stand-in for the Youdao native ad loader (com.youdao.sdk.nativeads.YouDaoNative), which no
// registry serves. The ad service is not rebuilt: every request is answered, on the main thread,
// with no ad (onNativeFail), so the app's own no-ad path runs.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class YouDaoNative {
    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface YouDaoNativeEventListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }

    private YouDaoNativeNetworkListener networkListener;
    private YouDaoNativeEventListener eventListener;

    public YouDaoNative(Context context, String adUnitId, YouDaoNativeNetworkListener listener) {
        networkListener = listener;
    }

    public void setNativeEventListener(YouDaoNativeEventListener listener) {
        eventListener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onNativeFail(NativeErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        networkListener = null;
        eventListener = null;
    }
}
