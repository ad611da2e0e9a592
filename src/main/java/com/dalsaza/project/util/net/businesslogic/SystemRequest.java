/*
 * Sends feedback, ad-fetch and ad-click requests, each clearing and refilling the instance's
 * parameter map before a GET without a parser.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

public class SystemRequest extends LogicBaseRequest {
    public SystemRequest(Context context) {
        super(context);
    }


    public void feedBack(String content, String email, AsyncHttpResponseClazz responseClazz) {
        map.clear();
        map.put("Content", content);
        map.put("Email", email);
        // The OS description comes from the static SystemUtil.OsInfo, not from the caller.
        map.put("OSInfo", SystemUtil.OsInfo);
        asyncHttp.get(URLS.USER_FEEDBACK, null, map, null, responseClazz);
    }

    /**
     * -1 marks a filter as absent. For example, getAd(2, -1, 7, -1) sends only adCate=2 and
     * author=7.
     */
    public void getAd(int adCate, int category, int author, int tushu_id, AsyncHttpResponseClazz responseClazz) {
        map.clear();
        map.put("adCate", "" + adCate);
        if (category != -1) {
            map.put("category", "" + category);
        }
        if (author != -1) {
            map.put("author", "" + author);
        }
        if (tushu_id != -1) {
            map.put("tushu_id", "" + tushu_id);
        }

        asyncHttp.get(URLS.GET_AD, null, map, null, responseClazz);
    }

    /**
     * Both ids are sent as decimal strings.
     */
    public void recordAdClick(int adCate, int adId, AsyncHttpResponseClazz responseClazz) {
        map.clear();
        map.put("adCate", "" + adCate);
        map.put("adId", "" + adId);
        asyncHttp.get(URLS.RECORDER_AD_CLICK, null, map, null, responseClazz);
    }
}
