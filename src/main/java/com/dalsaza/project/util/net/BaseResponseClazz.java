/*
 * A Handler that turns a ResponseMsg message into AsyncHttpResponseClazz calls. Code 200 with a
 * non-null object gives onSuccess, and 200 with a null object gives onFailer with a fixed
 * parse-failure message. Any other code gives onFailer with the object cast to String. With an
 * Activity, the callback runs through runOnUiThread; without one, it runs inside handleMessage
 * itself. A null responseClazz means the result is dropped.
 */
package com.dalsaza.project.util.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class BaseResponseClazz extends Handler {

    private AsyncHttpResponseClazz responseClazz;
    private Activity activity;

    public BaseResponseClazz(AsyncHttpResponseClazz responseClazz) {
        this.responseClazz = responseClazz;
    }

    public BaseResponseClazz(Activity activity, AsyncHttpResponseClazz responseClazz) {
        this.responseClazz = responseClazz;
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // The code and ResponseMsg are copied into finals before leaving this method, because the
        // Runnable reads them later on the UI thread.
        if (activity != null) {
            final int code = msg.what;
            final ResponseMsg res = (ResponseMsg) msg.obj;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (200 == code) {
                        if (responseClazz != null){
                            if(res.getObj() != null) {
                                responseClazz.onSuccess(res.getCookies(), res.getObj());
                            } else {
                                responseClazz.onFailer(res.getCookies(), "服务器解析数据失败,稍后重试");
                            }
                        }
                    } else {
                        if (responseClazz != null)
                            responseClazz.onFailer(res.getCookies(), (String) res.getObj());
                    }
                }
            });
        } else {
            int code = msg.what;
            final ResponseMsg res = (ResponseMsg) msg.obj;
            // A null object with code 200 means the parser returned null, which is reported as a
            // failure rather than a success.
            if (200 == code) {
                if (responseClazz != null){
                    if(res.getObj() != null) {
                        responseClazz.onSuccess(res.getCookies(), res.getObj());
                    } else {
                        responseClazz.onFailer(res.getCookies(), "服务器解析数据失败,稍后重试");
                    }
                }
            } else {
                if (responseClazz != null)
                    responseClazz.onFailer(res.getCookies(), (String) res.getObj());
            }
        }
    }
}
