package com.dalsaza.project.util.net;

import java.util.List;

/**
 * 回调函数
 *
 */
public interface AsyncHttpResponseClazz {

    /**
     * 回调函数，成功返回数据
     *
     * @param cookies
     * @param data
     */
    public void onSuccess(List<String> cookies, Object data);

    /**
     * 回调函数，失败返回数据
     *
     * @param cookies
     * @param resultStr
     */
    public void onFailer(List<String> cookies, String resultStr);

}
