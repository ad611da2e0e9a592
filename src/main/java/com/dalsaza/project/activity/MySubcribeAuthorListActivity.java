/*
 * Lists the authors the user follows and opens an author's intro page when a row is tapped.
 * onCreate attaches the adapter and the click handler, shows the loading indicator and then starts
 * the request. The request callback fills the adapter that the click handler reads from. The
 * author list is fetched once, when the screen is created.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.MySubscribeAuthorAdapter;
import com.dalsaza.project.entity.AuthorSubcribeInfo;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关注--作者
 */
public class MySubcribeAuthorListActivity extends BaseActivity {

	private ImageView img_back;// 返回
	private ListView list_subs;// 列表

	private MySubscribeAuthorAdapter mySubscribeAuthorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subcribe_author);

		list_subs = (ListView) findViewById(R.id.list_subs);
		img_back = (ImageView) findViewById(R.id.img_back);

		//  设置adapter
		mySubscribeAuthorAdapter = new MySubscribeAuthorAdapter(baseContext);
		list_subs.setAdapter(mySubscribeAuthorAdapter);

		list_subs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentAuthor = new Intent(baseContext, BookAuthorIntrolActivity.class);
				// The auto_id of the adapter item at the tapped position is sent to the intro page
				// as author_id.
				intentAuthor.putExtra("author_id", mySubscribeAuthorAdapter.getItem(position).getAuto_id());
				startActivity(intentAuthor);
			}
		});

		// The loading indicator is dismissed in both the success and the failure callback of the
		// request.
		showLoading();
		//  获取关注作者列表数据
		 getSubscribeAuthor();

		// 返回
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Expects a JSON object whose header holds code and msg and whose data is an array of authors;
	 * code 0 fills the list, and any other code shows msg as a toast.
	 */
	private void getSubscribeAuthor() {
		AsyncHttp asyncHttp  = AsyncHttp.getInstance(this);
		asyncHttp.get(URLS.GET_SUBSCIBE_AUTHORS, null, null, null, new AsyncHttpResponseClazz() {
			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				if (null != data && !TextUtils.isEmpty(data.toString())) {
					try {
						JSONObject result = new JSONObject(data.toString());
						JSONObject header = result.getJSONObject("header");
						int code = header.optInt("code");
						String errorMessage = header.optString("msg");
						if (code == 0) {
							JSONArray author_list = result.getJSONArray("data");
							// An empty data array leaves the adapter unchanged, while a missing
							// one makes getJSONArray throw into the catch below.
							if (null != author_list && author_list.length() > 0) {
								ParserArray parserArray = new ParserArray();
								List<AuthorSubcribeInfo> list = (List<AuthorSubcribeInfo>) parserArray.parse(author_list.toString(), AuthorSubcribeInfo.class);
								if (null != list && list.size() > 0) {
									//设置值
									mySubscribeAuthorAdapter.setData(list);
								} else {
									mySubscribeAuthorAdapter.clearData();
								}
							}
						} else {
							Toast.makeText(baseContext, errorMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Malformed JSON or a missing header is only printed, and the list keeps
						// whatever it showed before.
						e.printStackTrace();
					}
				}
				Log.e("test", "result is " + data);
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
				Log.e("test", "errorMsg is " + errorMsg);
			}
		});
	}

}
