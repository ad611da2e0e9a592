/*
 * Shows a pull-to-refresh list of categories fetched from the server, with an extra 全部 entry at
 * the top, and opens ProductsActivity for the tapped one. requestCategory drives the flow: it
 * hides the list and the retry button, then the success callback fills and shows the list, while
 * the failure callback shows only the retry button. Both callbacks stop the refresh spinner and
 * the loading view. Analytics events are sent on page start and end and on each tap.
 */
package com.dalsaza.project.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.CategoryAdapter;
import com.dalsaza.project.entity.Category;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		OnRefreshListener {

	private SwipeToLoadLayout swipeToLoadLayout;
	// 返回键
	private ImageView speeking_iv_tool_back;
	// 父布局
	private ListView swipe_target;
	// 重新加载按钮
	private Button tryagain;
	private Context context;
	/**
	 * Holds the 全部 entry at index 0 after a successful request, so list positions match its
	 * indices; it is null until the first success.
	 */
	private List<Category> categoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		initView();
		initData();
	}

	private void initView() {
		swipe_target = (ListView) findViewById(R.id.swipe_target);
		swipe_target.setOnItemClickListener(this);
		tryagain = (Button) findViewById(R.id.category_tryagain);
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
		tryagain.setOnClickListener(this);
	}

	private void initData() {
		context = this;
		swipeToLoadLayout.setOnRefreshListener(this);
		// Only pull-to-refresh is used here; load-more is turned off.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		speeking_iv_tool_back.setOnClickListener(this);
		showLoading();
		requestCategory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.speeking_iv_tool_back:
			finish();
			break;
		case R.id.category_tryagain:
			requestCategory();
			showLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The event name carries the list position, so a tap on the inserted 全部 entry is logged as
		// category_0.
		MobclickAgent.onEvent(this, "category_" + position);
		Category cm = categoryList.get(position);
		Intent intent = new Intent(this, ProductsActivity.class);
		// Example: tapping 全部 sends LOAD_CategoryID 100, the ID given to the inserted entry.
		intent.putExtra("LOAD_CategoryID", cm.getID());
		intent.putExtra("categoryName", cm.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left, 0);
	}

	/**
	 * 访问服务器数据的方法
	 */
	private void requestCategory() {
		// 隐藏重新加载的按钮
		if (tryagain.getVisibility() != View.GONE) {
			// The list stays hidden until a request succeeds, and it also stays hidden after a
			// failure.
			tryagain.setVisibility(View.GONE);
		}
		// 隐藏父布局
		swipe_target.setVisibility(View.GONE);

		// The response is parsed as an array of Category, so a pull-to-refresh and the retry
		// button follow the same success and failure paths.
		asyncHttp.get(URLS.Category, new Category(), new ParserArray(), new AsyncHttpResponseClazz() {
			@Override
			public void onSuccess(List<String> cookies, Object data) {
				// add(0, ...) below needs the parsed list to accept insertion.
				categoryList = (List<Category>) data;
				// 加一个全部
				Category cm = new Category();
				cm.setID(100);
				cm.setName("全部");
				categoryList.add(0, cm);
				updateView(categoryList);
				swipeToLoadLayout.setRefreshing(false);
				dismissLoading();
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				showToast(errorMsg);
				// On failure the list stays hidden and only the retry button is shown.
				tryagain.setVisibility(View.VISIBLE);
				swipeToLoadLayout.setRefreshing(false);
				dismissLoading();
			}
		});
	}

	private void updateView(List<Category> categoryList) {
		swipe_target.setVisibility(View.VISIBLE);
		if (tryagain.getVisibility() != View.GONE) {
			tryagain.setVisibility(View.GONE);
		}
		// 给listView赋值
		this.categoryList = categoryList;
		// A new adapter is built on every success rather than the old one being updated.
		swipe_target.setAdapter(new CategoryAdapter(context, categoryList));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CategoryActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any running refresh or load-more spinner when the page is paused.
		if (swipeToLoadLayout.isRefreshing()) {
			swipeToLoadLayout.setRefreshing(false);
		}
		if (swipeToLoadLayout.isLoadingMore()) {
			swipeToLoadLayout.setLoadingMore(false);
		}
		MobclickAgent.onPageEnd("CategoryActivity");
	}

	@Override
	public void onRefresh() {
		requestCategory();
	}
}
