/*
 * Sends form-encoded parameters through either Apache HttpClient or HttpURLConnection and returns
 * the raw response stream, or null on failure. Each request method also stores the HTTP status in
 * responseCode, so read getResponseCode after a request and before reusing the instance.
 * Concurrent requests on one instance overwrite each other's status. getString then drains a
 * returned stream into one string and closes it. Both request paths switch to a fixed HTTP proxy
 * whenever NetworkUtil.getNetworkType() returns 0.
 */
package com.dalsaza.project.json;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.dalsaza.project.util.NetworkUtil;

/** 网络连接方式 */
public class NetWork {

	private static final String TAG = "NetWork";

	/** 请求超时 */
	public static final int REQUEST_TIMEOUT_CODE = 408;

	/** 请求成功 */
	public static final int REQUEST_SUCCESS = 200;

	private static final String CHARSET = "utf-8";

	/** 连接超时 */
	private static final int REQUEST_TIME_OUT = 10000;

	/** 读取超时 */
	private static final int READ_TIME_OUT = 5000;

	/**
	 * The field starts at the timeout code, so an instance that has not finished any request
	 * reports 408. requestHTTPURL leaves it untouched when it throws, so it then still holds the
	 * previous call's status.
	 */
	private int responseCode = REQUEST_TIMEOUT_CODE;
	private Context context;

	public NetWork(Context context) {
		this.context = context;
	}

	/** 读取输入流 */
	public String getString(InputStream is) {
		// readLine drops line breaks, so a body of a, newline, b comes back as ab. Null is
		// returned for a null stream, a read error, or a body that begins exactly with <html>.
		String s = null;
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, CHARSET));
				StringBuffer buf = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					buf.append(line);
				}
				s = buf.toString();
				if (s.startsWith("<html>")) {
					s = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, so the caller must not read it again after this
			// call.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}

	/**
	 * http client 请求数据
	 * 
	 * @param url
	 *            请求的路径
	 * @param map
	 *            请求的参数
	 * @return 输入流
	 */
	public InputStream requestHTTPClient(String url, Map<String, String> map) {
		// http client 参数
		HttpParams params = new BasicHttpParams();
		// The client allows 10 s to connect and 5 s between reads. Exceeding either raises an
		// IOException, which sets the status to 408.
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);
		HttpResponse response = null;
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient(params);
		// When the network type is 0, all traffic goes through a fixed proxy host on port 80.
		if (NetworkUtil.getNetworkType() == 0) {
			// proxy 参数
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter(
					"http.route.default-proxy", proxy);
		}
		HttpPost post = new HttpPost(url);
		post.setHeader("Charset", NetWork.CHARSET);
		post.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			// A null map sends the POST with no body. Otherwise the parameters go out in the map's
			// iteration order.
			if (map != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = map.get(key);
					Log.e("request param ", key);
					pairs.add(new BasicNameValuePair(key, value));
				}
				// 封装请求参数
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
						CHARSET);
				post.setEntity(entity);
			}
			// The content stream is returned for any status, including errors, so check
			// getResponseCode before trusting the body.
			response = httpClient.execute(post);
			is = response.getEntity().getContent();
			responseCode = response.getStatusLine().getStatusCode();
			Log.e("response code", response.getStatusLine().getStatusCode()
					+ "");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "111111111111");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.e(TAG, "2222222222222");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e(TAG, "333333333333333");
			e.printStackTrace();
		} catch (IOException e) {
			responseCode = REQUEST_TIMEOUT_CODE;
			Log.e(TAG, "44444444444444");
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * url connection 请求数据
	 * 
	 * @param url
	 * @param map
	 * @return 输入流
	 */
	public InputStream requestHTTPURL(String url, Map<String, String> map) {
		URL httpUrl = null;
		URLConnection urlconn = null;
		HttpURLConnection httpconn = null;
		InputStream is = null;
		try {
			httpUrl = new URL(url);
			// This follows the same proxy rule as requestHTTPClient.
			if (NetworkUtil.getNetworkType() == 0) {
				// Proxy 信息
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80));
				urlconn = httpUrl.openConnection(proxy);
			} else {
				urlconn = httpUrl.openConnection();
			}
			httpconn = (HttpURLConnection) urlconn;
			if (httpconn != null) {
				// 设置参数
				httpconn.setReadTimeout(READ_TIME_OUT);
				httpconn.setConnectTimeout(REQUEST_TIME_OUT);
				httpconn.setDoInput(true);
				httpconn.setDoOutput(true);
				httpconn.setUseCaches(false);
				httpconn.setRequestProperty("Charset", CHARSET);
				httpconn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				if (map != null) {
					OutputStream out = httpconn.getOutputStream();
					StringBuffer buf = new StringBuffer();
					Iterator<String> it = map.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						String value = map.get(key);
						Log.e("request server ", key);
						// Keys and values are URL-encoded, and a null value becomes the text null.
						// For example, a mapped to x y and b mapped to 1 builds a=x+y&b=1& before
						// trimming.
						buf.append(URLEncoder.encode(key, CHARSET)).append("=")
								.append(URLEncoder.encode(String.valueOf(value), CHARSET))
								.append("&");
					}
					// 去掉末尾的 "&"
					String outString = buf.toString().substring(0,
							Math.max(0, buf.toString().length() - 1));
					// URLEncoder output is ASCII, so the platform default charset used by getBytes
					// does not change it.
					out.write(outString.getBytes());
					out.close();
				}
				// The status is read first because getInputStream throws for error statuses such
				// as 404. That lands in the IOException branch with the status already stored and
				// a null stream returned.
				responseCode = httpconn.getResponseCode();
				is = httpconn.getInputStream();
				Log.e("response code", httpconn.getResponseCode() + "");
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "111111111111");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "2222222222222222222");
			e.printStackTrace();
		}
		return is;
	}

	public int getResponseCode() {
		return responseCode;
	}

}
