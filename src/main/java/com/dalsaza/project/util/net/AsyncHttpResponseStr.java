package com.dalsaza.project.util.net;

import java.util.List;

/**
 * 回调函数
 *
 */
public interface AsyncHttpResponseStr {

    /**
     * 回调函数，成功返回字符串
     *
     * @param cookies
     * @param resultStr
     */
    public void onSuccess(List<String> cookies, String resultStr);

    /**
     * 回调函数，失败返回字符串
     *
     * @param cookies
     * @param resultStr
     */
    public void onError(List<String> cookies, String resultStr);

}
