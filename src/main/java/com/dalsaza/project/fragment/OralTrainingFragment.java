/*
 * Shows product categories in a swipe-to-refresh list. initData sets the host activity's title,
 * turns off load-more, adds a cookie to the shared HTTP client and requests the category array. On
 * success, one extra entry is inserted at index 0 before the list is bound. Tapping a row opens
 * ProductsActivity with that category's ID and name. Failures show a toast and the retry button.
 */
package com.dalsaza.project.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.ProductsActivity;
import com.dalsaza.project.adapter.CategoryAdapter;
import com.dalsaza.project.entity.Category;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The product classification page<br>
 * The "all" category is added first, with ID=100
 * */
public class OralTrainingFragment extends NewBaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnRefreshListener {

	/**
	 * The list, retry button and refresh layout are found in initView and used by every callback.
	 */
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView swipe_target;
	private Button tryagain;

	// Category
	private List<Category> categoryList;

	// Network data request
	private AsyncHttp asyncHttp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.activity_category);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.category_tryagain:// Reconnect the network
			// Retry sends the request again and then shows the loading view, which the callbacks
			// dismiss.
			requestCategory();
			showLoading();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//umeng
		MobclickAgent.onEvent(activity, "category_" + position);

		// The position counts the entry inserted at index 0, so row 0 opens that extra entry and
		// server categories start at row 1.
		Category cm = categoryList.get(position);
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.putExtra("LOAD_CategoryID", cm.getID());
		intent.putExtra("categoryName",cm.getName());
		startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_left, 0);
	}

	/*
	 * 网络数据分类
	 */
	private void requestCategory() {
		// Hides retry and the list while loading. The pull-to-refresh path relies on the layout's
		// own indicator instead of showLoading.
		if (tryagain.getVisibility() != View.GONE) {
			tryagain.setVisibility(View.GONE);
		}
		swipe_target.setVisibility(View.GONE);
		// asyncHttp is set in initData, so this method must not run before initData.
		asyncHttp.get(URLS.Category, new Category(), new ParserArray(),
				new AsyncHttpResponseClazz() {
					@Override
					public void onSuccess(List<String> cookies, Object data) {
						categoryList = (List<Category>) data;
						Category cm = new Category();
						cm.setID(100);
						cm.setName("\u5168\u90e8");
						// Inserting at 0 moves every server category down by one position.
						categoryList.add(0, cm);
						updateView(categoryList);
						swipeToLoadLayout.setRefreshing(false);
						dismissLoading();
					}

					@Override
					public void onFailer(List<String> cookies, String errorMsg) {
						// The server's error message is shown as is.
						Toast.makeText(activity, errorMsg,
								Toast.LENGTH_SHORT).show();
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
		// Stores the list again, so the click handler and the adapter use the same list.
		this.categoryList = categoryList;
		swipe_target.setAdapter(new CategoryAdapter(activity,
				categoryList));
	}

	@Override
	public void onResume() {
		super.onResume();
		//umeng
		MobclickAgent.onPageStart("CategoryActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any refresh or load-more in progress, so the layout does not come back still
		// spinning.
		if (swipeToLoadLayout.isRefreshing()) {
			swipeToLoadLayout.setRefreshing(false);
		}
		if (swipeToLoadLayout.isLoadingMore()) {
			swipeToLoadLayout.setLoadingMore(false);
		}
		//umeng
		MobclickAgent.onPageEnd("CategoryActivity");
	}

	@Override
	public void onRefresh() {
		requestCategory();
	}

	@Override
	void initData() {
		((NewHomeActivity) activity).setTitle("\u5206\u7c7b");
		// Load-more is turned off; only pull-to-refresh triggers a new request.
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setLoadMoreEnabled(false);

		showLoading();
		asyncHttp = AsyncHttp.getInstance(activity);
		// The cookie is added before the first request, so every category request carries it.
		asyncHttp.addCookie("eetk", MyApplication.getCookies());
		requestCategory();
	}

	@Override
	void initView(View view, @Nullable Bundle savedInstanceState) {
		swipe_target = (ListView) view.findViewById(R.id.swipe_target);
		swipe_target.setOnItemClickListener(this);
		tryagain = (Button) view.findViewById(R.id.category_tryagain);
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		tryagain.setOnClickListener(this);
	}

}
