/*
 * A plain holder with no logic: each getter returns the value last passed to its setter, or null
 * if the setter was never called.
 */
package com.dalsaza.project.util.net;

import java.util.List;

/**
 * 一次请求的结果：返回的对象(文本或解析后的对象)和服务器下发的 Set-Cookie
 */
public class ResponseMsg {

    private Object obj;
    private List<String> cookies;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }
}
