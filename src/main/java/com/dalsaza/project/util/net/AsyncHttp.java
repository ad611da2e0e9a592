/*
 * Gives callers GET and POST entry points that pack the URL, text parameters, files, parse target
 * and parser into an HttpParams and pass it to the inherited send. A string callback is passed
 * through as-is. A class callback is wrapped in a BaseResponseClazz bound to this instance's
 * Activity, so results come back through a Handler message. The many overloads all reduce to the
 * two private seven-argument methods or to send directly: a single file becomes a one-element
 * array, no files becomes a null array, and no parameters becomes a null map. Two static instances
 * are cached, and cookies added through addCookie stay with whichever instance received them.
 */
package com.dalsaza.project.util.net;

import android.app.Activity;

import com.dalsaza.project.util.net.parse.ParserFactory;

import java.util.Map;

public class AsyncHttp extends AsyncHttpRequest {

    /**
     * Replaced whenever getInstance sees a different Activity, so cookies added to the previous
     * instance are not carried over.
     */
    private static AsyncHttp asyncHttp;
    /**
     * Built once with a null Activity and never replaced, so its cookie map lasts as long as the
     * class stays loaded.
     */
    private static AsyncHttp asyncHttpNull;//派发网络数据回调时，运行在后台线程

    /**
     * Null only for the instance from getInstanceByNull; it is handed to every BaseResponseClazz,
     * which uses runOnUiThread only when it is set.
     */
    private Activity activity;

    private AsyncHttp(Activity activity) {
        this.activity = activity;
    }

    private AsyncHttp() {

    }

    /**
     * Returns the stored instance while the same Activity is passed; a call with a different
     * Activity replaces it with a new instance bound to that Activity.
     */
    public static AsyncHttp getInstance(Activity activity) {
        if (asyncHttp == null || asyncHttp.activity != activity) {
            asyncHttp = new AsyncHttp(activity);
        }
        return asyncHttp;
    }

    public static AsyncHttp getInstanceByNull() {
        if (asyncHttpNull == null) {
            asyncHttpNull = new AsyncHttp();
        }
        return asyncHttpNull;
    }

    /**
     * The given HttpParams is used as it is, and send adds its fixed keys to the textParams map
     * inside it.
     */
    public void post(String requestUrl, HttpParams httpParams, AsyncHttpResponseStr response) {
        send(POST, requestUrl, httpParams, response, null);
    }

    /**
     * BaseResponseClazz is a Handler built with its no-argument constructor, so it binds to the
     * calling thread's Looper; the calling thread must therefore have one.
     */
    public void post(String requestUrl, HttpParams httpParams, AsyncHttpResponseClazz responseClazz) {
        BaseResponseClazz handler = new BaseResponseClazz(this.activity, responseClazz);
        send(POST, requestUrl, httpParams, null, handler);
    }

    public void get(String requestUrl, HttpParams httpParams, AsyncHttpResponseStr response) {
        send(GET, requestUrl, httpParams, response, null);
    }

    public void get(String requestUrl, HttpParams httpParams, AsyncHttpResponseClazz responseClazz) {
        BaseResponseClazz handler = new BaseResponseClazz(this.activity, responseClazz);
        send(GET, requestUrl, httpParams, null, handler);
    }

    /**
     * Shared body of the map-and-file POST overloads; the caller's params map is stored by
     * reference, so the keys send adds show up in that same map afterwards. A handler is made only
     * for a non-null responseClazz, so each public overload reaches send with just one kind of
     * callback.
     */
    private void post(String requestUrl, Object obj, Map<String, String> params, FormFile[] files, ParserFactory parserFactory, AsyncHttpResponseStr response, AsyncHttpResponseClazz responseClazz) {
        HttpParams httpParams = new HttpParams();
        httpParams.obj = obj;
        httpParams.textParams = params;
        httpParams.formFiles = files;
        httpParams.parserFactory = parserFactory;

        BaseResponseClazz handler = null;
        if (responseClazz != null) {
            handler = new BaseResponseClazz(this.activity, responseClazz);
        }
        send(POST, requestUrl, httpParams, response, handler);
    }

    public void post(String requestUrl, Map<String, String> params, FormFile[] files, AsyncHttpResponseStr response) {
        post(requestUrl, null, params, files, null, response, null);
    }

    public void post(String requestUrl, Object obj, Map<String, String> params, FormFile[] files, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        post(requestUrl, obj, params, files, parserFactory, null, responseClazz);
    }

    /**
     * The array has length 1 even when file is null, so send treats the request as having files
     * and writes a multipart body.
     */
    public void post(String requestUrl, Map<String, String> params, FormFile file, AsyncHttpResponseStr response) {
        post(requestUrl, params, new FormFile[]{file}, response);
    }

    public void post(String requestUrl, Object obj, Map<String, String> params, FormFile file, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        post(requestUrl, obj, params, new FormFile[]{file}, parserFactory, responseClazz);
    }

    public void post(String requestUrl, Map<String, String> params, AsyncHttpResponseStr response) {
        // The cast selects the array overload; a bare null would match both the array and the
        // single-file versions.
        post(requestUrl, params, (FormFile[]) null, response);
    }

    public void post(String requestUrl, Object obj, Map<String, String> params, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        post(requestUrl, obj, params, (FormFile[]) null, parserFactory, responseClazz);
    }

    public void post(String requestUrl, AsyncHttpResponseStr response) {
        // The typed local gives null a Map type, so the call resolves to the map overload rather
        // than the HttpParams one, which a bare null would also match.
        Map<String, String> params = null;
        post(requestUrl, params, response);
    }

    public void post(String requestUrl, Object obj, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        post(requestUrl, obj, null, parserFactory, responseClazz);
    }

    /**
     * Same as the private post but with GET; when files are present, send still writes them as a
     * multipart body.
     */
    private void get(String requestUrl, Object obj, Map<String, String> params, FormFile[] files, ParserFactory parserFactory, AsyncHttpResponseStr response, AsyncHttpResponseClazz responseClazz) {
        HttpParams httpParams = new HttpParams();
        httpParams.obj = obj;
        httpParams.textParams = params;
        httpParams.formFiles = files;
        httpParams.parserFactory = parserFactory;

        BaseResponseClazz handler = null;
        if (responseClazz != null) {
            handler = new BaseResponseClazz(this.activity, responseClazz);
        }
        send(GET, requestUrl, httpParams, response, handler);
    }

    public void get(String requestUrl, Map<String, String> params, FormFile[] files, AsyncHttpResponseStr response) {
        get(requestUrl, null, params, files, null, response, null);
    }

    public void get(String requestUrl, Object obj, Map<String, String> params, FormFile[] files, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        get(requestUrl, obj, params, files, parserFactory, null, responseClazz);
    }

    public void get(String requestUrl, Map<String, String> params, FormFile file, AsyncHttpResponseStr response) {
        get(requestUrl, params, new FormFile[]{file}, response);
    }

    public void get(String requestUrl, Object obj, Map<String, String> params, FormFile file, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        get(requestUrl, obj, params, new FormFile[]{file}, parserFactory, responseClazz);
    }

    public void get(String requestUrl, Map<String, String> params, AsyncHttpResponseStr response) {
        get(requestUrl, params, (FormFile[]) null, response);
    }

    public void get(String requestUrl, Object obj, Map<String, String> params, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        get(requestUrl, obj, params, (FormFile[]) null, parserFactory, responseClazz);
    }

    public void get(String requestUrl, AsyncHttpResponseStr response) {
        Map<String, String> params = null;
        get(requestUrl, params, response);
    }

    public void get(String requestUrl, Object obj, ParserFactory parserFactory, AsyncHttpResponseClazz responseClazz) {
        Map<String, String> params = null;
        get(requestUrl, obj, params, parserFactory, responseClazz);
    }
}
