/*
 * Sends the banner GET with no parameters, passing a Banner instance, ParserObjcet and the
 * caller's callback to the shared client.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.entity.Banner;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;

public class BannerRequest extends LogicBaseRequest {
    public BannerRequest(Context context) {
        super(context);
    }

    public void requestBanner(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.Banner, new Banner(), new ParserObjcet(), responseClazz);
    }
}
