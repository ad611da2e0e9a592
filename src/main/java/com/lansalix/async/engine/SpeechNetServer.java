/*
 * Wraps RequestParser calls for a discovery feed, a single post fetched by id and a post list,
 * returning the resulting JSONObject or null on failure. For the first two, a
 * SpeechServiceException is mapped by its error code to a toast posted to the main thread. The
 * list call swallows any exception without a toast. The list response is also parsed into
 * WeiboModel objects with nested AudioModel entries, stored under weibolist, and its Total count
 * is kept in the static PageCount.
 */
package com.lansalix.async.engine;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.json.response.AudioModel;
import com.dalsaza.project.json.response.WeiboModel;
import com.lansalix.recognition.SpeechServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SpeechNetServer
 * @Description:服务器交互
 */
public class SpeechNetServer implements ISpeechNetServer {

	/**
	 * Set by parseWeibo from Total before the posts are parsed, so it changes even when later
	 * parsing fails; being static, it is shared by all instances.
	 */
	public static int PageCount = 0;

	// get discovery data
	@Override
	public JSONObject getDiscovery(String url) {
		JSONObject josn = null;
		try {
			josn = RequestParser.getParseData(url, null, 1);
		} catch (SpeechServiceException e) {
			String errorCode = e.getErrorCode();
			handleError(errorCode);
			e.printStackTrace();
		}
		return josn;
	}

	/**
	 * Only the exact plain codes match; a prefixed code such as RUNTIME_ERROR_1002 falls through
	 * to the generic request_faile message.
	 */
	private void handleError(String errorCode) {
		if (errorCode.equals("ERROR_1009")) {
			showErrorMsg(R.string.unkownhost);
		} else if (errorCode.equals("ERROR_1003")) {
			showErrorMsg(R.string.network_error);
		} else if (errorCode.equals("ERROR_1002")) {
			showErrorMsg(R.string.request_timeout);
		} else
			showErrorMsg(R.string.request_faile);
	}

	private void showErrorMsg(final int resId) {
		// Posting to a main-looper Handler lets the Toast be shown whatever thread calls
		// handleError.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), resId,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public JSONObject getweiboByIdNetServer(String url, String result) {
		JSONObject josn = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Id", result);
			josn = RequestParser.getParseData(url, map, 2);
		} catch (SpeechServiceException e) {
			String errorCode = e.getErrorCode();
			handleError(errorCode);
			e.printStackTrace();
		}
		return josn;

	}

	@Override
	public JSONObject getWeiboList(String url, String page_num) {
		JSONObject josn = null;
		try {
			josn = RequestParser.getParseData(url, null, 1);
			// A null list from parseWeibo makes JSONObject.put remove the weibolist key rather
			// than store null. A null josn or a non-numeric ID throws into the catch below, which
			// returns josn as it stands.
			josn.put("weibolist", parseWeibo(josn));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return josn;
	}

	private ArrayList<WeiboModel> parseWeibo(Object result) {
		ArrayList<WeiboModel> reviewedweibos = new ArrayList<WeiboModel>();
		try {
			// the response may arrive as a JSONObject, so parse its text form
			JSONObject josn = new JSONObject(String.valueOf(result));
			PageCount = josn.getInt("Total");
			JSONArray arr = josn.getJSONArray("Weibos");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = (JSONObject) arr.get(i);
				WeiboModel wm = new WeiboModel();
				wm.ID = Integer.valueOf(jo.getString("ID"));
				wm.Title = jo.getString("Title");
				wm.Content = jo.getString("Content");
				wm.ImageUrl = jo.getString("ImageUrl");
				wm.PublishTime = jo.getString("PublishTime");
				wm.CategoryName = jo.getString("CategoryName");
				wm.Url = jo.getString("Url");
				JSONArray arr2 = jo.getJSONArray("Audios");
				ArrayList<AudioModel> audioList = new ArrayList<AudioModel>();
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject jo2 = (JSONObject) arr2.get(j);
					AudioModel am = new AudioModel();
					am.ID = Integer.valueOf(jo2.getString("ID"));
					am.PhraseCN = jo2.getString("PhraseCN");
					am.PhraseEN = jo2.getString("PhraseEN");
					am.SentenceCN = jo2.getString("SentenceCN");
					am.SentenceEN = jo2.getString("SentenceEN");
					am.AudioFile = jo2.getString("AudioFile");
					am.HighlightWords = jo2
							.getString("HighlightWords");
					am.AvatarUrl = jo2.getString("AvatarUrl");
					am.SpeakerName = jo2.getString("SpeakerName");
					am.NoPractice = Integer.valueOf(jo2
							.getString("NoPractice"));
					am.LmFile = jo2.getString("LmFile");
					am.DicFile = jo2.getString("DicFile");
					am.WordsList = jo2.getString("WordsList");

					audioList.add(am);
				}
				wm.audiosList = audioList;
				reviewedweibos.add(wm);
			}
			return reviewedweibos;
		} catch (JSONException e) {
			e.printStackTrace();
			// One missing key or wrong type stops parsing of the whole list, so no partial list is
			// returned.
			return null;
		}
	}

}
