/*
 * Sends a third-party account's profile string with its login type and external id as GET
 * parameters, clearing the map first and passing no result object or parser.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

public class UserInfoRequest extends LogicBaseRequest {

    public UserInfoRequest(Context context) {
        super(context);
    }

    public void updateThirdUserInfo(String userinfo, String third_type, String openId, AsyncHttpResponseClazz responseClazz) {
        map.clear();
        map.put("userinfo", userinfo);
        map.put("third_type", third_type);
        map.put("openId", openId);
        asyncHttp.get(URLS.THIRD_PARTION_INFO, null, map, null, responseClazz);
    }
}
