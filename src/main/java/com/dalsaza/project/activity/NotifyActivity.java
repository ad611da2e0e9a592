/*
 * Loads the user's notices once when the screen opens and lists them in a ListView through
 * NoticesAdapter. getNotices sends the OS info and shows the loading indicator, and each callback
 * dismisses it before doing anything else. On success, the JSON header code decides the next step:
 * a non-zero code toasts the server message, and zero lets the "Notices" array be parsed into
 * NoticeInfo items for the adapter. A failure only shows a toast.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.NoticesAdapter;
import com.dalsaza.project.entity.NoticeInfo;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息：URLS.MSG返回的data里"Notices"数组（ID、IconUrl、Content）列成通知列表。
 */
public class NotifyActivity extends BaseActivity {

	private NoticesAdapter adapter;
	private TextView notify_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		ListView notify_list = (ListView) findViewById(R.id.notify_list);
		notify_empty = (TextView) findViewById(R.id.notify_empty);
		// The empty-state text shows whenever the adapter has no rows, so it stays visible after
		// an empty reply, an error or a failed parse.
		notify_list.setEmptyView(notify_empty);
		adapter = new NoticesAdapter(this);
		notify_list.setAdapter(adapter);
		findViewById(R.id.notify_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getNotices();
	}

	private void getNotices() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("OSInfo", SystemUtil.OsInfo);
		showLoading();
		asyncHttp.get(URLS.MSG, null, params, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				// An empty body ends here silently; the loading indicator was already dismissed
				// above.
				if (data == null || TextUtils.isEmpty(data.toString())) {
					return;
				}
				try {
					JSONObject root = new JSONObject(data.toString());
					JSONObject header = root.getJSONObject("header");
					// A missing code reads as 0 and counts as success. A code such as 1 shows the
					// header "msg" and leaves the list untouched.
					if (header.optInt("code") != 0) {
						Toast.makeText(baseContext, header.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					// A missing "data" object throws and is caught below. A missing or empty
					// "Notices" array just adds nothing.
					JSONArray notices = root.getJSONObject("data").optJSONArray("Notices");
					if (notices != null && notices.length() > 0) {
						List<NoticeInfo> list = (List<NoticeInfo>) new ParserArray().parse(notices.toString(), NoticeInfo.class);
						if (list != null) {
							// Items are appended to what the adapter already holds, not swapped
							// in.
							adapter.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// Parse errors are only logged, and the list keeps whatever it had before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
				Toast.makeText(baseContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
