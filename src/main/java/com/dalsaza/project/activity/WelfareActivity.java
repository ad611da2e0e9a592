/*
 * Lists the books returned by one subscribe request as a grid of covers; tapping a cover opens
 * BookActivity for that book. dataSource feeds both the adapter and the click handler, so a grid
 * position and a list index name the same book. getWelfareBooks asks only for page 1, shows the
 * loading indicator, and on success checks the header code before it parses "record_rs" into
 * SpecialMsgBean items and appends them. Any failure shows a toast or only logs.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.WelfareAdapter;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 福利（追更邀请）：URLS.HAVE_SUBSCRIBE_FOR_MINE返回的图书（data.record_rs，即BookWelfareBean的形状）
 * 以封面格子列出，点击打开图书页。
 */
public class WelfareActivity extends BaseActivity {

	/**
	 * Shared list: the click handler reads it by grid position, so rows appended here are the ones
	 * a tap opens.
	 */
	private ArrayList<SpecialMsgBean> dataSource = new ArrayList<SpecialMsgBean>();
	private WelfareAdapter welfareAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		GridView welfare_grid = (GridView) findViewById(R.id.welfare_grid);
		welfareAdapter = new WelfareAdapter(baseContext, dataSource);
		welfare_grid.setAdapter(welfareAdapter);
		welfare_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent books = new Intent(baseContext, BookActivity.class);
				// The book id sent to BookActivity is the item's auto_id.
				books.putExtra("tushu_id", dataSource.get(position).getAuto_id());
				startActivity(books);
			}
		});
		findViewById(R.id.welfare_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWelfareBooks();
	}

	private void getWelfareBooks() {
		Map<String, String> params = new HashMap<String, String>();
		// Only the first page is ever requested; there is no paging.
		params.put("pageNo", "1");
		showLoading();
		asyncHttp.get(URLS.HAVE_SUBSCRIBE_FOR_MINE, null, params, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				if (data == null || TextUtils.isEmpty(data.toString())) {
					return;
				}
				try {
					JSONObject root = new JSONObject(data.toString());
					JSONObject header = root.getJSONObject("header");
					// A missing code reads as 0, which counts as success; any other code toasts
					// the server message and stops.
					if (header.optInt("code") != 0) {
						Toast.makeText(baseContext, header.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					// A missing "data" object throws and is caught below. An absent or empty
					// "record_rs" leaves the grid unchanged.
					JSONArray array = root.getJSONObject("data").optJSONArray("record_rs");
					if (array != null && array.length() > 0) {
						List<SpecialMsgBean> list = (List<SpecialMsgBean>) new ParserArray().parse(array.toString(), SpecialMsgBean.class);
						if (list != null) {
							// Appended, not replaced; notifyDataSetChanged makes the grid redraw
							// with the new rows.
							dataSource.addAll(list);
							welfareAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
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
