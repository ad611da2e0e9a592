/*
 * Sends the third-party login GET with the external account id and login type, passing null for
 * both the result object and the parser.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

public class LoginRequest extends LogicBaseRequest {
    public LoginRequest(Context context) {
        super(context);
    }

    public void loginThirdPartion(String third_type, String openId, AsyncHttpResponseClazz responseClazz) {
        map.clear();
        // Concatenating with "" turns a null openId into the text "null" instead of a null value.
        map.put("openId", "" + openId);
        map.put("third_type", third_type);
        asyncHttp.get(URLS.THIRD_PARTION_LOGIN, null, map, null, responseClazz);
    }
}
