/*
 * Common base for the request classes: each instance keeps its own reusable parameter map and
 * obtains the AsyncHttp client, setting the "eetk" cookie from MyApplication on every
 * construction.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.app.Activity;
import android.content.Context;

import com.MyApplication;
import com.dalsaza.project.util.net.AsyncHttp;

import java.util.HashMap;

public class LogicBaseRequest {
    private Context context;
    protected AsyncHttp asyncHttp;
    protected HashMap<String, String> map;

    public LogicBaseRequest(Context context) {
        this.context = context;
        map = new HashMap<String, String>();
        // The cast requires an Activity; any other Context type throws ClassCastException here.
        asyncHttp = AsyncHttp.getInstance((Activity) context);
        asyncHttp.addCookie("eetk", MyApplication.getCookies());
    }
}
