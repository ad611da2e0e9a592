/*
 * Wraps a single native ad request. The constructor builds the ad object, fires the request at
 * once and installs a click listener. The SDK then calls onNativeLoad or onNativeFail, which store
 * the response or the error code on this instance and post the instance itself to the supplied
 * Handler, with what set to AD_SUCCESS or AD_FAILE. The receiver reads the outcome through the
 * getters on message.obj, and can use setItem to tag the instance, for example with a list
 * position. onDestroy destroys the underlying ad object.
 */
package com.dalsaza.project.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalsaza.project.activity.YouDaoAdBrowserActivity;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.MediaView;

public class YoudaoAction implements YouDaoNative.YouDaoNativeNetworkListener{
    /**
     * These are the Message.what codes posted to the handler; the receiver checks them to know
     * whether getNativeResponse or getNativeErrorCode holds the result.
     */
    public static final int AD_SUCCESS = 1;
    public static final int AD_FAILE = 0;
    /** 有道的NativeErrorCode，当广告请求失败时，会在onNativeFail方法中传值 */
    private  NativeErrorCode nativeErrorCode;
    /** 有道的广告item，当广告请求成功时，会在onNativeLoad方法中传值 */
    private  NativeResponse nativeResponse;
    /** 有道广告对象 **/
    private YouDaoNative youdaoNative;
    /** 设置该变量为每个广告项做个标记 **/
    private Object item;
    /** 主线程的handler，发送广告的请求结果给主线程 **/
    private  Handler handler;
    /** 广告加载结束后会把本身的对象返给主线程 **/
    private YoudaoAction youdaoAction = this;

  /**
   * Releases the YouDaoNative object built in the constructor, so call it once the ad is no longer
   * needed.
   */
  public void onDestroy(){
      /*** 最后的会执行销毁 **/
     youdaoNative.destroy();
  }

    /**
     * The request is sent inside the constructor, so result callbacks can arrive soon after
     * construction. The handler is assigned first because the callbacks send to it. The click
     * listener keeps a reference to context for as long as the listener lives.
     */
    public YoudaoAction(final   Context context ,String youdaoAdId,Handler handler){
        /** 设置主线程的handler **/
        this.handler =handler;
        /** 创立有道广告对象 **/
        youdaoNative = new YouDaoNative(context ,youdaoAdId ,this);
        /* 请求广告 */
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        /** 发送广告请求 **/
        youdaoNative.makeRequest(requestParameters);
        /** 点击广告监听触及入口 **/
        youdaoNative.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            /** 广告展示 **/
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
            }
            /** 广告点击 **/
            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse){
                // Only plain link ads open the in-app browser. APK downloads, download-detail
                // links and clicks on a video MediaView are skipped here.
                if(!nativeResponse.isDownloadApk() && !nativeResponse.isDownloadApkDetailLink() && !(view instanceof MediaView)) {
                    /** 跳转到内置浏览器  **/
                    Intent intent = new Intent(context, YouDaoAdBrowserActivity.class);
                    // NEW_TASK is required because context may not be an Activity; starting an
                    // activity from a non-Activity context without this flag throws an exception.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // demo_url为内置浏览器要打开的url
                    intent.putExtra("demo_url", nativeResponse.getClickDestinationUrl());
                    context.startActivity(intent);
                }
            }
        });
    }
    /** 广告请求成功回调 **/
    @Override
    public   void onNativeLoad(NativeResponse nativeResponse) {
        // Each callback sends a fresh Message whose obj is this instance rather than the raw
        // response, so the receiver can also read the item tag.
        Message message = new Message();
        // The response is stored before sending, so getNativeResponse already returns it by the
        // time the handler handles the message.
        youdaoAction.nativeResponse = nativeResponse;
        message.obj =youdaoAction ;
        message.what = AD_SUCCESS;
        handler.sendMessage(message);
    }
    /** 广告请求失败回调 **/
    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // Mirrors onNativeLoad: it stores the error code and posts this instance with AD_FAILE.
        // nativeResponse stays null unless an earlier load set it.
        Message message = new Message();
        youdaoAction.nativeErrorCode = nativeErrorCode;
        message.obj = youdaoAction;
        message.what = AD_FAILE;
        handler.sendMessage(message);
    }
    /** 获取有道的NativeErrorCode **/
    public NativeErrorCode getNativeErrorCode() {
        return nativeErrorCode;
    }
    /** 获取有道的NativeResponse **/
    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }
    /** 获取item标志 **/
    public Object getItem() {
        // Returns null until setItem has been called.
        return item;
    }
    /** 设置item的标志 **/
    public void setItem(Object item) {
        this.item = item;
    }
}
