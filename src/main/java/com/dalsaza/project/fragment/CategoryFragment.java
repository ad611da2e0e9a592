/*
 * Loads product categories from URLS.Category, adds an extra first entry with ID 100, and shows
 * them in a pull-to-refresh list. Tapping an entry opens ProductsActivity for that category.
 * Loading starts in onCreateView, again from the retry button, and again two seconds after a pull.
 * requestCategory hides the list and the retry button; then the success callback shows the list
 * through updateView, or the failure callback shows the retry button.
 */
package com.dalsaza.project.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.ProductsActivity;
import com.dalsaza.project.adapter.CategoryAdapter;
import com.dalsaza.project.entity.Category;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.pulltorefresh.library.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class CategoryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView categorys_list;

	private List<Category> categoryList;
	private Button tryagain;
	private PullToRefreshView mPullToRefreshView;
	private boolean mHasLoadedOnce;
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categorys_layout, null);
		setViews(v);
		isPrepared = true;
		initData();
		return v;
	}

	private void setViews(View v) {
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.pullToRefreshView2);
		mPullToRefreshView.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		categorys_list = (ListView) v.findViewById(R.id.categorys_list);
		categorys_list.setOnItemClickListener(this);
		tryagain = (Button) v.findViewById(R.id.category_tryagain);
		tryagain.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The event name counts from 1, so the first row sends "category_1".
		MobclickAgent.onEvent(getActivity(), "category_" + (position + 1));
		// Positions match categoryList because the list has no header rows; position 0 is the
		// added entry with ID 100.
		Category cm = categoryList.get(position);
		Intent intent = new Intent(getActivity(), ProductsActivity.class);
		intent.putExtra("LOAD_CategoryID", cm.getID());
		intent.putExtra("categoryName", cm.getName());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_to_left, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_tryagain:
			requestCategory();
			// The spinner shown here is closed by either callback of the request.
			showLoading();
			break;
		case R.id.pullToRefreshView2:
			// 显示最后更新时间
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Sets the "last updated" text to the current local time.
					mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
				}
			});
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		dismissLoading();
		// The request starts after a 2000 ms delay, and the header is marked complete right away
		// rather than when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestCategory();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 2000);
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initData() {
		showLoading();
		requestCategory();
		
	}

	public void requestCategory() {
		// The retry button and the list stay hidden until a response shows one of them.
		if (tryagain.getVisibility() != View.GONE)
			tryagain.setVisibility(View.GONE);
		categorys_list.setVisibility(View.GONE);

		asyncHttp.get(URLS.Category, new Category(), new ParserArray(),
				new AsyncHttpResponseClazz() {
					@Override
					public void onSuccess(List<String> cookies, Object data) {
						categoryList = (List<Category>) data;
						// For example, three categories from the server become four entries, with
						// this one at index 0.
						Category cm = new Category();
						cm.setID(100);
						cm.setName("全部");
						categoryList.add(0, cm);
						// updateView also stores the list in categoryList, which onItemClick
						// reads.
						updateView(categoryList);

						dismissLoading();
						mHasLoadedOnce = true;
					}

					@Override
					public void onFailer(List<String> cookies, String errorMsg) {
						// After a failure a toast and the retry button are shown, and the list stays hidden.
						showToast(errorMsg);
						tryagain.setVisibility(View.VISIBLE);
						dismissLoading();
					}
				});

	}

	private void updateView(List<Category> categoryList) {
		categorys_list.setVisibility(View.VISIBLE);
		if (tryagain.getVisibility() != View.GONE)
			tryagain.setVisibility(View.GONE);
		this.categoryList = categoryList;
		// A new CategoryAdapter is set on each load, so a refresh replaces the whole list.
		categorys_list.setAdapter(new CategoryAdapter(getActivity(),
				categoryList));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CategoryFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CategoryFragment");
	}
}
