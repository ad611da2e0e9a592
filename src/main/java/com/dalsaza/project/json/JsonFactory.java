/*
 * Fetches data from the server over HTTP and turns the replies into response model objects.
 * getData is the general path: it copies a request model's fields into a parameter map by
 * reflection and posts it through NetWork. On HTTP 200 with a non-empty body, it hands the text to
 * analyzingJSON, which picks a JsonUtil-based parser by interfaceNo. The other public fetchers
 * read a URL through HttpUtils and return raw text, a Banner, a JSONObject or a parsed weibo list.
 * All callers share the one instance from getNewFactory, and the last call's state (responseCode,
 * message, baseResponse, PageCount, reviewedweibos) stays readable through the plain getters
 * afterwards.
 */
package com.dalsaza.project.json;

import android.content.Context;
import android.util.Log;

import com.dalsaza.project.json.request.BaseRequest;
import com.dalsaza.project.json.response.AppModel;
import com.dalsaza.project.json.response.AudioModel;
import com.dalsaza.project.json.response.BannerResponse;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.json.response.BuyVipResponse;
import com.dalsaza.project.json.response.CategoryModel;
import com.dalsaza.project.json.response.CategoryResponse;
import com.dalsaza.project.json.response.CooperatingAdResponse;
import com.dalsaza.project.json.response.GetAppResponse;
import com.dalsaza.project.json.response.LocalLoginResponse;
import com.dalsaza.project.json.response.LocalWeiboListResponse;
import com.dalsaza.project.json.response.LocalWeiboLoginResponse;
import com.dalsaza.project.json.response.NoticeModel;
import com.dalsaza.project.json.response.NotificationResponse;
import com.dalsaza.project.json.response.PropsList;
import com.dalsaza.project.json.response.PropsResponse;
import com.dalsaza.project.json.response.RegisterResponse;
import com.dalsaza.project.json.response.SearchKeyWordResponse;
import com.dalsaza.project.json.response.SearchModel;
import com.dalsaza.project.json.response.SearchResponse;
import com.dalsaza.project.json.response.WeiboModel;

import entity.Banner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HttpUtils;
import util.NetworkUtil;

public class JsonFactory {

	private Context context;
	/**
	 * Single shared instance, created on the first getNewFactory call; it keeps the Context given
	 * then, and Context arguments of later calls are ignored.
	 */
	private static JsonFactory factory;
	/**
	 * One BaseResponse reused by every call: analyzingJSON overwrites its fields each time and
	 * returns this same object for interfaces 9 and 11 and for server errors, so a caller still
	 * holding it sees the values of later calls.
	 */
	private BaseResponse baseResponse;
	/**
	 * -1 after a fetch found no network, otherwise the HTTP status NetWork reported in getData, or
	 * 200 written by the other fetchers after a successful read.
	 */
	private int responseCode;
	String responseStr = "";
	/**
	 * Holds Total from the last reply parsed by parseWeibo and is reported by getWeiboCount.
	 */
	private int PageCount = 0;
	/**
	 * Sentinel for request-model fields that must not be sent: copyParam drops any field whose
	 * string form equals "-888".
	 */
	public final static int FLAG = -888; // 此标记FLAG指得是编译时就能知道实际值的常量

	/**
	 * Owned by the factory and returned as-is by parseWeibo, so the list a caller gets from
	 * getWeiBoList is cleared and refilled by the next such call.
	 */
	private ArrayList<WeiboModel> reviewedweibos = new ArrayList<WeiboModel>();

	/**
	 * Default text, replaced by the reply's Msg on the first server error and never reset
	 * afterwards.
	 */
	private String message = "服务器忙，请稍后再试...";
	private static final String TAG = "JsonFactory";

	private JsonFactory(Context c) {
		context = c;
		baseResponse = new BaseResponse();
	}

	public static JsonFactory getNewFactory(Context c) {
		if (factory == null) {
			factory = new JsonFactory(c);
		}
		return factory;
	}

	/**
	 * Returns null when there is no network (responseCode -1), when the status is not 200, when
	 * the body is empty, or when analyzingJSON has no case for interfaceNo; otherwise the model
	 * analyzingJSON builds.
	 */
	public synchronized Object getData(String URL, Object model,
			int interfaceNo) {
		Object object = null;

		/* 当前网络不可用，直接返回 */
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return object;
		}

		Map<String, String> map = new HashMap<String, String>();
		BaseRequest request =

		new BaseRequest();
		String os = request.getOSInfo();

		Log.d("JsonFactory", "OSInfo: " + os);
		// request_data_type is put first, so a model field of the same name, copied afterwards,
		// replaces it.
		map.put("request_data_type",
				new StringBuilder(String.valueOf(request.getRequestType()))
						.toString());

		if (model != null) {
			copyParam(model, map);
		}

		Log.e("request param list ", map.keySet().toString());
		NetWork netWork = new NetWork(context);
		// Body and status both come from this one NetWork instance; only status 200 leads to
		// parsing.
		responseStr = netWork.getString(netWork.requestHTTPClient(URL, map));
		responseCode = netWork.getResponseCode();

		switch (responseCode) {
		case HttpStatus.SC_OK:
			if (responseStr != null && responseStr.length() > 0)
				object = analyzingJSON(responseStr, interfaceNo);
			break;

		default:
			object = null;
			break;
		}

		Log.e("server response", object == null ? URL + "this is null" : URL
				+ object.toString());
		return object;
	}

	/**
	 * ErrCode 0 selects a parser by interfaceNo. JsonUtil.getInt also gives 0 when ErrCode is
	 * missing or the body is not a JSON object, so such replies take the success path too. Any
	 * other code returns the shared baseResponse carrying the server's Msg.
	 */
	private Object analyzingJSON(String json, int interfaceNo) {
		Object object = null;
		JsonUtil jsonUtil = JsonUtil.newJsonUtil(json);
		int ErrCode = jsonUtil.getInt("ErrCode");
		baseResponse.setInterfaceNo(interfaceNo);
		baseResponse.setResponseCode(responseCode);
		baseResponse.setResponseCode(ErrCode);

		if (ErrCode == 0) // 当前接口请求成功
		{
			// In getObject an empty key maps the whole reply onto the class, while a named key (as
			// in 13 and 14) maps only that nested object.
			switch (interfaceNo) {
			case 1:
				RegisterResponse regResponse = (RegisterResponse) jsonUtil
						.getObject("", RegisterResponse.class);
				object = regResponse;
				break;
			case 2:
				LocalWeiboLoginResponse weiboLoginResponse = (LocalWeiboLoginResponse) jsonUtil
						.getObject("", LocalWeiboLoginResponse.class);
				object = weiboLoginResponse;
				break;
			case 3:
				LocalLoginResponse localLoginResponse = (LocalLoginResponse) jsonUtil
						.getObject("", LocalLoginResponse.class);
				object = localLoginResponse;
				break;
			case 4:
				LocalWeiboLoginResponse localWeiboLoginResponse = (LocalWeiboLoginResponse) jsonUtil
						.getObject("", LocalWeiboLoginResponse.class);
				object = localWeiboLoginResponse;
				break;
			case 5:
				BuyVipResponse buyVipResponse = (BuyVipResponse) jsonUtil
						.getObject("", BuyVipResponse.class);
				object = buyVipResponse;
				break;
			case 6:
				LocalWeiboListResponse localWeiboResponse = (LocalWeiboListResponse) jsonUtil
						.getObject("", LocalWeiboListResponse.class);
				// Nested weibos and their audios are read only when WeibosCount is at least 1;
				// with 0, setWeiboList is never called.
				if (localWeiboResponse.WeibosCount >= 1) {
					List<Object> weiboList = jsonUtil.getMultiList("Weibos",
							"Audios", "AudiosCount", WeiboModel.class,
							AudioModel.class, localWeiboResponse.WeibosCount);

					localWeiboResponse.setWeiboList(weiboList);
				}
				object = localWeiboResponse;
				break;
			case 7:
				SearchKeyWordResponse searchKeyWordResponse = (SearchKeyWordResponse) jsonUtil
						.getObject("", SearchKeyWordResponse.class);
				List<Object> keyWordList = jsonUtil.getList("KeyWords",
						String.class, searchKeyWordResponse.Count);
				searchKeyWordResponse.setKeyWordsList(keyWordList);
				object = searchKeyWordResponse;
				break;
			case 8:
				// Search results are parsed by hand: each element of Result becomes the JsonUtil's
				// current object, so getObject and getMultiList read that element, including its
				// own Weibos array.
				SearchResponse searchdResponse = new SearchResponse();
				List searchModelList = new ArrayList<SearchModel>();
				JSONObject searchResult;
				try {
					searchResult = new JSONObject(json);
					JSONArray searchArray = searchResult.getJSONArray("Result");
					// isNull(0) is true for an empty array and for a JSON null first element;
					// either way no result is read.
					if(!searchArray.isNull(0)){
						for (int i = 0; i < searchArray.length(); i++) {
							JSONObject searchObject = searchArray.getJSONObject(i);
							jsonUtil.setjsonObject(searchObject);
							SearchModel searchModel = (SearchModel) jsonUtil.getObject("", SearchModel.class);
							List<Object> weibList = jsonUtil.getMultiList("Weibos",
									"Audios", "AudiosCount", WeiboModel.class,
									AudioModel.class, 1);
							searchModel.setWeiboList(weibList);
							searchModelList.add(searchModel);
						}
					}} catch (JSONException e) {
						e.printStackTrace();
					}
				
				searchdResponse.setResuleList(searchModelList);
				object = searchdResponse;
				break;
			case 9:
				// Interfaces 9 and 11 carry no payload and return the shared baseResponse.
				object = baseResponse;
				break;
			case 10:
				NotificationResponse notificationResponse = (NotificationResponse) jsonUtil
						.getObject("", NotificationResponse.class);
				List<Object> noticeList = jsonUtil.getList("Notices",
						NoticeModel.class, 0);
				notificationResponse.setNoticeList(noticeList);
				object = notificationResponse;
				break;
			case 11:
				object = baseResponse;
				break;
			case 12:
				GetAppResponse getAppResponse = (GetAppResponse) jsonUtil
						.getObject("", GetAppResponse.class);
				List<Object> appList = jsonUtil.getList("Apps", AppModel.class,
						0);
				getAppResponse.setAppList(appList);
				object = getAppResponse;
				break;
			case 13:
				BannerResponse bannerResponse = (BannerResponse) jsonUtil
						.getObject("ImageAds", BannerResponse.class);
				object = bannerResponse;
				break;
			case 14:
				CooperatingAdResponse cooAdResponse = (CooperatingAdResponse) jsonUtil
						.getObject("CooperatingAds", CooperatingAdResponse.class);
				// A showAd of 0, or a missing showAd (getInt gives 0), yields null even though
				// ErrCode was 0.
				if(((jsonUtil.getInt("showAd"))==0)){
					object = null;
				}else
					object = cooAdResponse;
				break;
			case 15:
				CategoryResponse categoryResp = (CategoryResponse) jsonUtil
						.getObject("", CategoryResponse.class);
				List<Object> list = jsonUtil.getList("categories", CategoryModel.class, 0);
				categoryResp.setCategories(list);
				object = categoryResp;
				break;
			case 16:
				LocalLoginResponse lResponse = (LocalLoginResponse) jsonUtil
				.getObject("", LocalLoginResponse.class);
				object = lResponse;
				break;
			case 17:
				PropsList propsResponse = (PropsList) jsonUtil
						.getObject("", PropsList.class);
				List<Object> propsList = jsonUtil.getList("props",
						PropsResponse.class, 0);
				propsResponse.setProps(propsList);
				object = propsResponse;
				break;
			// An unknown interfaceNo returns null despite a successful ErrCode.
			default:
				break;
			}
		} else {
			// response is not ok
			message = jsonUtil.getString("Msg");
			baseResponse.setErrMsg(message);
			object = baseResponse;
			Log.e("res is not success", message);
		}

		return object;
	}

	/**
	 * Joins entries as key=value, each followed by &, in key-set order, with no encoding; e.g.
	 * {a=1} gives "a=1&". A null map gives null.
	 */
	private String getMap(Map<String, String> map) {
		if (map != null) {
			StringBuffer sb = new StringBuffer();
			Object[] keySet = map.keySet().toArray();

			for (int i = 0; i < keySet.length; i++) {
				Object key = keySet[i];
				Object value = map.get(key);

				sb.append(key + "=" + value).append("&");
			}

			return sb.toString();
		}

		return null;
	}

	/**
	 * Reads only fields declared on the model's own class, not inherited ones. A field that
	 * reflection refuses to read (IllegalAccessException, since accessibility is never changed
	 * here) is logged and skipped. Example: a field pageNo holding -888 becomes "-888", matches
	 * the FLAG text and is left out; a null field is left out as well.
	 */
	private void copyParam(Object model, Map<String, String> map) {
		Field[] fs = model.getClass().getDeclaredFields();

		if (fs != null) {
			for (int k = 0; k < fs.length; k++) { // 序列化转换
				String key = fs[k].getName();
				String value = null;

				try {
					value = (String) (fs[k].get(model) != null ? fs[k]
							.get(model).toString() : null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				if ((value != null) && !value.equals(String.valueOf(FLAG))) {
					map.put(key, value);
				}

			}
		}
	}

	public String getMessage() {
		return message;
	}

	public BaseResponse getBaseResponse() {
		return baseResponse;
	}

	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * 获取到广告信息
	 * @param url
	 * @return
	 */
	public synchronized Object getBanners(String url) {
		Banner ban = null;
		/*当前没有网络，无请求*/
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return ban;
		}
		
		// Returns a Banner only when the body parses and its Errcode, spelled this way, is 0. Any
		// other code or any exception returns null and leaves responseCode unchanged; no network
		// returns null with responseCode -1.
		try {
			HttpEntity entity = HttpUtils.getEntity(0, url, null);
			String responseData = EntityUtils.toString(entity);
			JSONObject jsonObject = new JSONObject(responseData);
			int errCode = jsonObject.getInt("Errcode");
			Log.i("TAG","errCode="+errCode);
			if (errCode == 0) {
				ban = new Banner();
				ban.setImg(jsonObject.getString("img"));
				ban.setUrl(jsonObject.getString("url"));
				new NetWork(context);
				responseCode = 200;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ban;
	}

	public synchronized Object getDiscover(String url) {
		// Returns the raw body; "0" when there is no network and "1" when the fetch fails, so
		// callers must tell those strings apart from a real body.
		String errMsg = "0";
		/*当前没有网络，无请求*/
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return errMsg;
		}
		
		try {
			HttpEntity entity = HttpUtils.getEntity(0, url, null);
			errMsg = EntityUtils.toString(entity);
			new NetWork(context);
			responseCode = 200;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg = "1";
		}
		return errMsg;
	}
	
	public synchronized Object getProduct(String url) {
		// Returns the raw body, or null both when there is no network (responseCode -1) and when
		// the fetch fails.
		String errMsg = null;
		/*当前没有网络，无请求*/
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return errMsg;
		}
		
		try {
			HttpEntity entity = HttpUtils.getEntity(0, url, null);
			errMsg = EntityUtils.toString(entity);
			new NetWork(context);
			responseCode = 200;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg = null;
		}
		return errMsg;
	}



	/**
	 * Always returns a JSONObject. With no network it is {"ResponseCode": -1} as a number and
	 * responseCode is not touched; on any failure it is {"ResponseCode": "1"} as a string;
	 * otherwise it is the parsed reply and responseCode becomes 200.
	 */
	public synchronized Object getWeiboModelById(String id) {
		JSONObject jsonObject;
		try {
			/* 当前网络不可用，直接返回 */
			if (NetworkUtil.getNetworkType() == -1) {
				jsonObject = new JSONObject();
				jsonObject.put("ResponseCode", -1);
				return jsonObject;
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The id is sent as the single parameter Id to a fixed endpoint.
			pairs.add(new BasicNameValuePair("Id", id));
			HttpEntity entity = HttpUtils.getEntity(1,
					"http://m.app.example/weiboes/getWeiboesById", pairs);
			String responseData = EntityUtils.toString(entity);
			Log.i("TAG", "根据id找微博=" + responseData);
			this.responseCode = 200;
			jsonObject = new JSONObject(responseData);
		} catch (Exception e) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("ResponseCode", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject;
	}

	public synchronized Object getWeiBoList(String url, Object model,
			int interfaceNo) {
		// Returns null with no network or on any failure while reading or parsing; model and
		// interfaceNo are not read.
		Object object = null;
		/* 当前网络不可用，直接返回 */
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return object;
		}
		try {
			HttpEntity entity = HttpUtils.getEntity(0, url, null);
			String responseData = EntityUtils.toString(entity);
			new NetWork(context);
			responseCode = 200;
			// Clearing first keeps weibos from piling up across calls, because parseWeibo appends
			// to this shared list.
			reviewedweibos.removeAll(reviewedweibos);
			object = parseWeibo(responseData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * 获取分类的列表
	 * 
	 * @return
	 */
	public synchronized Object getCategorys() {
		ArrayList<String> responseObject = new ArrayList<String>();
		// Same contract as getDiscover, with a fixed category URL: raw body, "0" with no network,
		// "1" on failure.
		String errMsg = "0";
		/*当前没有网络，无请求*/
		if (NetworkUtil.getNetworkType() == -1) {
			responseCode = -1;
			return errMsg;
		}
		
		try {
			HttpEntity entity = HttpUtils.getEntity(0,  "http://m.app.example/category", null);
			errMsg = EntityUtils.toString(entity);
			new NetWork(context);
			responseCode = 200;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg = "1";
		}
		return errMsg;
	}

	/**
	 * 
	 * @param obj
	 * @return
	 */
	private ArrayList<WeiboModel> parseWeibo(Object obj) {
		// Every listed key must be present, and ID and NoPractice must be integer text. A
		// JSONException returns null, while a NumberFormatException escapes to getWeiBoList's
		// catch; in both cases weibos parsed before the failure stay in reviewedweibos and
		// PageCount may already hold Total.
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			PageCount = jsonObject.getInt("Total");
			JSONArray jsonArray = jsonObject.getJSONArray("Weibos");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				WeiboModel wm = new WeiboModel();
				wm.ID = Integer.valueOf(jo.getString("ID"));
				wm.Title = jo.getString("Title");
				wm.Content = jo.getString("Content");
				wm.ImageUrl = jo.getString("ImageUrl");
				wm.PublishTime = jo.getString("PublishTime");
				wm.CategoryName = jo.getString("CategoryName");
				wm.Url = jo.getString("Url");
				JSONArray jsonArray2 = jo.getJSONArray("Audios");
				ArrayList<AudioModel> audioList = new ArrayList<AudioModel>();
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jo2 = (JSONObject) jsonArray2.get(j);
					AudioModel am = new AudioModel();
					am.ID = Integer.valueOf(jo2.getString("ID"));
					am.PhraseCN = jo2.getString("PhraseCN");
					am.PhraseEN = jo2.getString("PhraseEN");
					am.SentenceCN = jo2.getString("SentenceCN");
					am.SentenceEN = jo2.getString("SentenceEN");
					am.AudioFile = jo2.getString("AudioFile");
					am.HighlightWords = jo2.getString("HighlightWords");
					am.AvatarUrl = jo2.getString("AvatarUrl");
					am.SpeakerName = jo2.getString("SpeakerName");

					am.NoPractice = Integer.valueOf(jo2.getString("NoPractice"));
					am.LmFile = jo2.getString("LmFile");
					am.DicFile = jo2.getString("DicFile");
					am.WordsList = jo2.getString("WordsList");
					audioList.add(am);
				}
				wm.audiosList = audioList;
				reviewedweibos.add(wm);
			}
			// Returns the shared field itself, not a copy.
			return reviewedweibos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps its previous value when a fetch fails before Total is read.
	 */
	public int getWeiboCount() {
		return PageCount;
	}
}
