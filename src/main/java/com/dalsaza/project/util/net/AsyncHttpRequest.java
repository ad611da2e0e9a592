/*
 * Runs one HTTP request on ThreadPoolManager and reports the outcome in two ways:
 * AsyncHttpResponseStr callbacks called on whichever thread reaches the result, and a ResponseMsg
 * message to a BaseResponseClazz handler. send checks connectivity, adds fixed parameters and the
 * "eetk" cookie, then the worker builds the query or multipart text, opens the connection through
 * initConnection, writes the body and passes the connection to sendResponse. Cookies stored with
 * addCookie or addCookies are sent as one Cookie header on every later request from the same
 * instance. Message codes are 200 for success, -1 for no network, 400 for exceptions or empty or
 * "Fatal error" bodies, and otherwise the HTTP status.
 */
package com.dalsaza.project.util.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.MyApplication;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsyncHttpRequest {

    public static final String POST = "POST";
    public static final String GET = "GET";

    /**
     * Per-instance map, so requests on the same instance share it; a repeated key replaces the
     * older value.
     */
    private Map<String, String> cookies = new HashMap<String, String>();

    public void addCookie(String key, String value) {
        cookies.put(key, value);
    }

    public void addCookies(Map<String, String> cookies) {
        this.cookies.putAll(cookies);
    }

    /**
     * httpParams must not be null, since its textParams is read straight away; either response or
     * handler may be null, and each one is checked before use.
     */
    protected void send(final String requesMethod, final String requestUrl, final HttpParams httpParams, final AsyncHttpResponseStr response, final BaseResponseClazz handler) {

        final ResponseMsg res = new ResponseMsg();

        // A return of -1 is taken to mean no network. The handler's handleMessage is then called
        // directly on this thread rather than posted, with what set to -1, so BaseResponseClazz
        // reports a failure.
        int netType = NetworkUtil.getNetworkType();
        if (-1 == netType) {
            res.setObj("网络不可用,请检查网络设置");
            if (response != null)
                response.onError(null, "网络不可用,请检查网络设置");
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = -1;
                msg.obj = res;
                handler.handleMessage(msg);
            }
            return;
        }
        // A null map is replaced so the fixed keys can be added; keys with the same names in the
        // caller's map are overwritten.
        if (httpParams.textParams == null) {
            httpParams.textParams = new HashMap<>();
        }
        // Read again on every send, so the latest application cookie replaces the earlier "eetk"
        // value.
        addCookie("eetk", MyApplication.getCookies());
        httpParams.textParams.put("address", MyApplication.getAddress());
        httpParams.textParams.put("oral_ver", "1");
        httpParams.textParams.put("device_type", "android");

        final Map<String, String> params = httpParams.textParams;
        final FormFile[] files = httpParams.formFiles;

        Iterator<String> iterator = params.keySet().iterator();

        // Only the URL and parameter names are logged, not their values.
        Log.e("test","requestUrl is :" +requestUrl);
        if(params.size() > 0) {
            while (iterator.hasNext()) {

                String key = iterator.next();
                Log.e("test","key is " + key);
            }
        }

        Runnable runHttp = new Runnable() {

            @Override
            public void run() {
                Log.e("test","action run in 147 ");
                HttpURLConnection conn = null;
                DataOutputStream out = null;
                try {
                    String actionUrl = requestUrl;
                    // Starts as a bare CRLF; a GET without files sends no body, so it is not written.
                    String textParams = ENDLINE;
                    // GET moves the parameters into the query string; POST turns them into
                    // multipart text parts; any other method keeps the bare CRLF as its text.
                    if (GET.equals(requesMethod)) {
                        actionUrl += parseParamsByGet(params);
                    } else if (POST.equals(requesMethod)) {
                        textParams = sendTextParamsByPost(params);
                    }

                    conn = initConnection(requesMethod, actionUrl, files);
                    // These 30-second values replace the 5-second timeouts set in initConnection,
                    // because they are set later on the same connection.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setRequestMethod(requesMethod);
                    // For methods other than GET, or when files are sent, the body is written: text
                    // parts, then files or a single CRLF, then the closing "--" + BOUNDARY + "--" line
                    // and a final CRLF.
                    if (!GET.equals(requesMethod) || (files != null && files.length > 0)) {
                        out = new DataOutputStream(conn.getOutputStream());
                        // Text and headers are encoded as UTF-8 bytes; writeBytes is used only for
                        // CRLF, which is plain ASCII.
                        byte[] before = textParams.getBytes(UTF_8);
                        out.write(before);

                        if (files != null && files.length > 0) {
                            sendFileParams(files, out);
                        } else {
                            out.writeBytes(ENDLINE);
                        }
                        byte[] after = (PREFIX + BOUNDARY + PREFIX + ENDLINE).getBytes(UTF_8);
                        out.write(after);

                        out.writeBytes(ENDLINE);
                        out.flush();
                        out.close();
                    }
                    // Runs on the pool thread, so the string callback is invoked from there; the
                    // handler gets a message on its looper.
                    sendResponse(conn, response, handler, httpParams);
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (response != null)
                        response.onError(null, "链接地址错误");
                    if (handler != null) {
                        res.setObj("链接地址错误");
                        Message msg = handler.obtainMessage();
                        msg.what = 400;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (response != null)
                        response.onError(null, "网络编码不支持");
                    if (handler != null) {
                        res.setObj("网络编码不支持");
                        Message msg = handler.obtainMessage();
                        msg.what = 400;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (response != null)
                        response.onError(null, "数据读取错误");
                    if (handler != null) {
                        res.setObj("数据读取错误");
                        Message msg = handler.obtainMessage();
                        msg.what = 400;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                } finally {
                    // Runs after success and failure alike, so the stream and connection are
                    // released even when an exception skips the calls in the try block.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        // The worker is handed to ThreadPoolManager to run.
        ThreadPoolManager.getInstance().addExecutor(runHttp);

    }

    /**
     * Reads the status, collects Set-Cookie values, and sets both the string callback's outcome
     * and the message code. A 200 status with a usable body keeps code 200; a 200 status with an
     * unusable body is rewritten to 400; any other status keeps its own code and carries the
     * server's status message.
     */
    private void sendResponse(HttpURLConnection conn, AsyncHttpResponseStr response, Handler handler, HttpParams httpParams) throws IOException {
        int responseCode = conn.getResponseCode();
        ResponseMsg res = new ResponseMsg();
        res.setCookies(getCookies(conn));
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();

            StringBuilder resultStr = new StringBuilder();
            // Lines are joined without separators using the platform default charset, so a body
            // "a\nb" arrives as "ab".
            BufferedReader bufread = new BufferedReader(new InputStreamReader(inputStream));
            String read = null;
            while ((read = bufread.readLine()) != null) {
                resultStr.append(read);
            }
            bufread.close();
            String responseMsg = resultStr.toString();

            Log.e("test","http url is "+conn.getURL()+" result is "+responseMsg);

            // A body that is blank after trimming, such as "  ", or one containing "Fatal error",
            // counts as a failure even with status 200. On success the string callback is called
            // before parsing, so a parser result has no effect on it.
            if (!"".equals(responseMsg.trim()) && !responseMsg.contains("Fatal error")) {
                if (response != null) {
                    response.onSuccess(res.getCookies(), responseMsg);
                }
                //判断是否有解析器
                res.setObj(httpParams.parserFactory != null ? httpParams.parserFactory.parse(responseMsg, httpParams.obj.getClass()) : responseMsg);
            } else {
                if (response != null) {
                    response.onError(res.getCookies(), responseMsg);
                }
                responseCode = 400;
                res.setObj(responseMsg);
            }
        } else {
            // For a status such as 404, the handler gets what = 404 and the server's status
            // message as its object.
            String responseMsg = conn.getResponseMessage();
            if (response != null) {
                response.onError(res.getCookies(), responseMsg);
            }
            res.setObj(responseMsg);
        }
        // Posted to the handler's looper through sendMessage.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = responseCode;
            msg.obj = res;
            handler.sendMessage(msg);
        }
    }

    /**
     * Matches the header name exactly and case-sensitively; it returns null when there is no
     * Set-Cookie header. The null key that HttpURLConnection uses for the status line is skipped.
     */
    private List<String> getCookies(HttpURLConnection conn) {
        Map<String, List<String>> map = conn.getHeaderFields();
        Set<String> set = map.keySet();
        Iterator<String> iterator = set.iterator();

        List<String> strings = null;

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key != null && key.equals("Set-Cookie")) {
                strings = map.get(key);
                break;
            }
        }
        return strings;
    }

    /**
     * Opens the connection, attaches the stored cookies, and picks the content type; the timeouts
     * set here are replaced later in send.
     */
    private HttpURLConnection initConnection(String requesMethod, String actionUrl, FormFile[] files) throws IOException {
        URL url = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(requesMethod);
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        conn.setUseCaches(false);

        if (cookies != null && cookies.size() > 0) {
            String parseCookie = parseCookies(cookies);
            conn.addRequestProperty("Cookie", parseCookie);
        }

        conn.setRequestProperty("Connection", "Keep-Alive");
        // Uses the same condition send uses to decide whether a body is written, so output is
        // enabled exactly when a body follows.
        conn.setDoOutput(!GET.equals(requesMethod) || (files != null && files.length > 0));

        // Multipart for POST or when files exist, and BOUNDARY must match the one written in the body.
        if (POST.equals(requesMethod) || (files != null && files.length > 0)) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    /**
     * 将cookies转换成string
     *
     * @param cookies
     * @return
     * @throws UnsupportedEncodingException
     */
    private String parseCookies(Map<String, String> cookies) throws UnsupportedEncodingException {
        // Values are URL-encoded and joined with ";" and no space, for example {a="x y"} gives
        // "a=x+y".
        Iterator<Map.Entry<String, String>> it = cookies.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cookies.size(); i++) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = cookies.get(key);

            sb.append(key + "=" + URLEncoder.encode(value, ENCODE));
            if (it.hasNext()) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * 将参数转换成string
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private String parseParamsByGet(Map<String, String> params) throws UnsupportedEncodingException {
        // Example: {a="1", b="x y"} gives "?a=1&b=x+y", in the map's iteration order; an empty or
        // null map gives "". In send the map always holds the fixed keys, so a GET URL always gets
        // a query.
        StringBuilder sb = new StringBuilder();
        if (params == null || params.size() <= 0) {
            return sb.toString();
        }
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (params != null && params.size() > 0) {
            sb.append("?");
            for (int i = 0; i < params.size(); i++) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = params.get(key);
                sb.append(key + "=" + URLEncoder.encode(value, ENCODE));
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 将参数转换成multipart表单字符串
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private String sendTextParamsByPost(Map<String, String> params) throws UnsupportedEncodingException {
        // Each value is URL-encoded even inside multipart. For {k="v"} the result is CRLF, "--" +
        // BOUNDARY + CRLF, the Content-Disposition line + CRLF, one CRLF, then "v" + CRLF.
        StringBuilder sb = new StringBuilder();
        sb.append(ENDLINE);
        if (params == null || params.size() <= 0) {
            return sb.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX + BOUNDARY + ENDLINE);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + ENDLINE);
            sb.append(ENDLINE);
            sb.append(URLEncoder.encode(entry.getValue(), ENCODE) + ENDLINE);
        }
        return sb.toString();
    }

    /**
     * 发送文件
     *
     * @param files
     * @param out
     * @throws IOException
     */
    private void sendFileParams(FormFile[] files, DataOutputStream out) throws IOException {
        // Writes one multipart part per file: a boundary line, a header with the parameter name
        // and File.getName(), the content type, and a blank line. It then streams the file in 8 KB
        // chunks and ends with a CRLF. Each file stream is closed in finally, even when a write
        // fails.
        for (FormFile formFile : files) {
            StringBuilder fileTitle = new StringBuilder();
            fileTitle.append("Content-Disposition: form-data; name=\"" + formFile.getParameterName() + "\"; filename=\"" + formFile.getFile().getName() + "\"" + ENDLINE);
            fileTitle.append("Content-Type: " + formFile.getContentType() + ENDLINE);
            StringBuilder fileHead = new StringBuilder();
            fileHead.append(PREFIX + BOUNDARY + ENDLINE);
            fileHead.append(fileTitle.toString());
            fileHead.append(ENDLINE);
            byte[] fileBytes = fileHead.toString().getBytes(UTF_8);
            out.write(fileBytes);
            InputStream is = new FileInputStream(formFile.getFile());
            try {
                byte[] buffer = new byte[1024 * 8];
                int length = -1;
                while ((length = is.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                is.close();
            }
            out.writeBytes(ENDLINE);
        }

    }

    /**
     * UTF_8 and ENCODE hold the same charset name; the first is used for getBytes and the second
     * for URLEncoder.
     */
    private static final String PREFIX = "--";
    private static final String ENDLINE = "\r\n";
    private static final String BOUNDARY = "---------------------------7db1c523809b2";
    private static final String UTF_8 = "UTF-8";
    private static final String ENCODE = "UTF-8";

}
