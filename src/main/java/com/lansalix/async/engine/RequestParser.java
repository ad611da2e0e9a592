/*
 * Performs a blocking HTTP GET or POST through NetConnect, reads the whole response body and turns
 * it into a JSONObject that always carries the HTTP status under ResponseCode. A session cookie
 * kept in static state is passed as a header map with each POST, along with a user agent built
 * from the device model and SDK level. Timeouts, unknown hosts and other I/O errors are retried
 * before being raised as SpeechServiceException. The per-thread handleNetwkFailure flag decides
 * whether those error codes carry the RUNTIME_ prefix.
 */
package com.lansalix.async.engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.MyApplication;
import com.dalsaza.project.R;
import com.lansalix.recognition.SpeechServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NetworkUtil;

/**
 * @ClassName: RequestParser
 * @Description:Http请求解析类
 */
public class RequestParser {
	private static final String TAG = "Speech:JsonParser";
	public static String RUNTIME = "RUNTIME_";
	private static String SEPARATOR = "_";
	public static String RESPONSE_CODE = "ResponseCode";
	public static String RESPONSE_MES = "ResponseMess";

	/**
	 * Builds the agent string for POST requests; for model M1 on SDK level 30 it yields
	 * LDClientAndroid_M1_SDK30.
	 */
	private static String getUserAgent() {
		StringBuilder sbUserAgent = new StringBuilder();
		sbUserAgent.append("LDClientAndroid");
		sbUserAgent.append(SEPARATOR).append(Build.MODEL);
		sbUserAgent.append(SEPARATOR).append("SDK")
				.append(Build.VERSION.SDK_INT);
		return sbUserAgent.toString();
	}

	// Simple, and probably not
	// the most optimised implementation...
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 512-byte chunks until read returns -1; neither stream is closed here, so the
		// caller closes them, as getParseData does for the input.
		byte[] tmp = new byte[512];
		int r;
		while ((r = input.read(tmp)) != -1) {
			output.write(tmp, 0, r);
		}
	}

	/**
	 * @Fields sRetryTimes : the times auto retry
	 */
	private static int sRetryTimes = 2;
	
	/**
	 * @Fields sSessionCookie : session cookie sent with requests
	 */
	private static String sSessionCookie;

	/**
	 * @MethodName :  buildSessionCookie
	 * @param cookie session id
	 * @Description:construction cookie for login
	 */
	public static void buildSessionCookie(String cookie) {
		String name = "X-SPEECH-SESS-ID";
		StringBuilder sbCookie = new StringBuilder(name).append("=")
				.append(cookie);
		// Replaces any earlier cookie in static state shared by all threads; for session id abc
		// the stored value is X-SPEECH-SESS-ID=abc.
		sSessionCookie = sbCookie.toString();
	}

	/**
	 * @MethodName :  getCookieString
	 * @return String
	 * @Description:get login cookie string
	 */
	public static String getCookieString() {
		return sSessionCookie;
	}

	/**
	 * @MethodName :  getParseData
	 * @param url
	 * @param postParams
	 * @param method_name 1 for GET, 2 for POST
	 * @return JSONObject
	 * @Description:http request
	 */
	public static JSONObject getParseData(String url,
			Map<String, Object> postParams, int method_name)
			throws SpeechServiceException {
		NetConnect connect = new NetConnect();
		HttpResponse response = null;
		if (null == url || (url.isEmpty()))
			Log.e(TAG, "HTTP url is null !!! ");
		String sessionCookie = getCookieString();

		Map<String, String> headerParams = null;

		// Only the POST branch receives this header map, so the cookie is never sent on GET; it
		// stays null until buildSessionCookie has run.
		if (null != sessionCookie) {
			headerParams = new HashMap<String, String>();
			headerParams.put("Cookie", sessionCookie);
		}
		Context mContext = MyApplication.getInstance();
		// With sRetryTimes at 2 there are at most two attempts. Timeout, unknown-host and I/O
		// failures on the first attempt are swallowed and retried, and only the last attempt
		// rethrows them. JSON parse errors are raised at once.
		for (int i = 0; i < sRetryTimes; i++) {
			try {
				// judge the network status
				if (NetworkUtil.getNetworkType() == -1) {
					throw new SpeechServiceException("ERROR_1003",
							mContext.getString(R.string.network_error));
				}
				HttpRequest request = new HttpRequest(url, 0, 0);
				long time = System.currentTimeMillis();
				// Any method_name other than 1 or 2 leaves response null, so the method returns
				// null.
				if (method_name == 1) {
					response = connect.doGet(postParams, request);
				} else if (method_name == 2) {
					response = connect.doPost(postParams, request, headerParams,
							getUserAgent());
				}
				if (null == response) {
					return null;
				}
				JSONObject result = null;
				if(response.getHttpInputStream() != null){
					InputStream content = response.getHttpInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						copyStream(content, baos);
					} finally {
						content.close();
					}
					String responseText = baos.toString();
					Log.d(TAG, "url:[" + url + "],"
							+ "time spent:[" + (System.currentTimeMillis() - time)
							+ "]," + "result:[" + responseText + "]");
					int count = responseText.length();
					// An empty body is an error: RUNTIME_ERROR_1003 when the thread flag is
					// explicitly false, otherwise ERROR_1001, including when the flag was never
					// set.
					if (count <= 0) {
						if (RequestParser.handleNetwkFailure.get() != null
								&& RequestParser.handleNetwkFailure.get() == false)
							throw new SpeechServiceException(RUNTIME
									+ "ERROR_1003", "Host null data");
						else
							throw new SpeechServiceException("ERROR_1001",
									"Host null data");
					}
					// The first character picks the shape. An object gets ResponseCode added in
					// place, and an array is wrapped under key array next to ResponseCode. Any
					// other text is left out, so the result holds only ResponseCode.
					if (responseText.startsWith("{")) {
						result = new JSONObject(responseText);
						result.put(RESPONSE_CODE, response.getResponseCode());
					} else if (responseText.startsWith("[")) {
						JSONArray dataArray = new JSONArray(responseText);
						result = new JSONObject();
						result.put(RESPONSE_CODE, response.getResponseCode());
						result.put("array", dataArray);
					}else{
						//如果需要返回响应码，则借助result进行返回
						result = new JSONObject();
						result.put(RESPONSE_CODE, response.getResponseCode());
					}
				}else{
					//如果需要返回响应码，则借助result进行返回
					result = new JSONObject();
					result.put(RESPONSE_CODE, response.getResponseCode());
				}
				return result;
			} catch (JSONException e) {
				Log.e(TAG, "Json parse fail, " + url, e);
				if (RequestParser.handleNetwkFailure.get() != null
						&& RequestParser.handleNetwkFailure.get() == false)
					throw new SpeechServiceException(RUNTIME + "ERROR_1004",
							e.getMessage());
				else
					throw new SpeechServiceException("ERROR_1004",
							e.getMessage());
			} catch (SocketTimeoutException ste) {
				// On the first attempt this catch does nothing and the loop tries again; when i is
				// 1 the error is raised as ERROR_1002 or RUNTIME_ERROR_1002.
				if (i == sRetryTimes - 1) {
					Log.e(TAG, "Socket timeout!!!" + url, ste);
					if (RequestParser.handleNetwkFailure.get() != null
							&& RequestParser.handleNetwkFailure.get() == false)
						throw new SpeechServiceException(RUNTIME + "ERROR_1002",
								ste.getMessage());
					else
						throw new SpeechServiceException("ERROR_1002",
								ste.getMessage());
				}
			} catch (UnknownHostException uhe) {
				if (i == sRetryTimes - 1) {
					Log.e(TAG,
							"A UnknownHost exception, maybe network problem, "
									+ url, uhe);
					if (RequestParser.handleNetwkFailure.get() != null
							&& RequestParser.handleNetwkFailure.get() == false)
						throw new SpeechServiceException(RUNTIME + "ERROR_1009",
								uhe.getMessage());
					else
						throw new SpeechServiceException("ERROR_1009",
								uhe.getMessage());
				}
			} catch (IOException io) {
				if (i == sRetryTimes - 1) {
					Log.e(TAG, "Json data io fail, " + url, io);
					if (RequestParser.handleNetwkFailure.get() != null
							&& RequestParser.handleNetwkFailure.get() == false)
						throw new SpeechServiceException(RUNTIME + "ERROR_1008",
								io.getMessage());
					else
						throw new SpeechServiceException("ERROR_1008",
								io.getMessage());
				}
			}
		}
		return null;
	}

	public static final ThreadLocal<Boolean> networkUsed = new ThreadLocal<Boolean>();
	/**
	 * Read on every failure path above: only an explicit false adds the RUNTIME_ prefix, while
	 * null or true gives the plain code. AbstractAsyncOperation.run sets it for each operation and
	 * resets it to false afterwards.
	 */
	public static final ThreadLocal<Boolean> handleNetwkFailure = new ThreadLocal<Boolean>();
}
