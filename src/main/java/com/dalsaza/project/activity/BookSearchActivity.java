/*
 * Search screen for the book store. While the field is empty it shows a scroll view with hot tags,
 * search history and an ad. Hot tags are fetched once from the network; history comes from
 * SearchKeyRecoderDao. Submitting from the keyboard, or tapping a history row, runs
 * changeRecoderAndSearch, which moves the key to the top of history, saves it and requests page 1.
 * Results appear in swipeToLoadLayout, whose load-more asks for the next page. currentPage is
 * shared by onLoadMore and the response callbacks, which step it back when a page fails. Clearing
 * the text or pressing back returns to the history view.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookSearchResultAdapter;
import com.dalsaza.project.adapter.SearchTagAdapter;
import com.dalsaza.project.db.SearchKeyRecoderDao;
import com.dalsaza.project.entity.HotKey;
import com.dalsaza.project.entity.SearchKeyRecorder;
import com.dalsaza.project.entity.SearchResultModel;
import com.dalsaza.project.util.Constants;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.AsyncHttpResponseStr;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.AdView;
import com.dalsaza.project.view.AllItemListView;
import com.dalsaza.project.view.MyGridView;
import com.dalsaza.project.view.swipetoloadlayout.OnLoadMoreListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城 - 搜索
 */
public class BookSearchActivity extends BaseActivity implements OnLoadMoreListener {
	private List<HotKey> datas;
	private ScrollView scrollView;
	private MyGridView search_tag;
	private AllItemListView search_list_result;
	private AdView ad_search;
	private SwipeToLoadLayout swipeToLoadLayout;
	private TextView text_cancel;
	private ListView swipe_target;
	private EditText edit_search;
	private BookSearchResultAdapter searchResultAdapter;
	private SearchTagAdapter searchTagAdapter;
	/**
	 * Page last requested, starting at 1. onLoadMore raises it before the request, and the failure
	 * paths lower it again, so a retry asks for the same page.
	 */
	private int currentPage = 1;
	private ArrayList<SearchResultModel> search_data;
	/**
	 * History rows for the SimpleAdapter, newest first. Each map holds a single "search_key"
	 * entry.
	 */
	private List<Map<String, Object>> mData;
	private SimpleAdapter simpleAdapter;
	private ImageView image_delete;
	/**
	 * Query sent for every page. Load-more pages therefore stay on the submitted key even if the
	 * field text changes later.
	 */
	private String search_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_searche);
		// initView must run before initData, which uses the views. The hot-key request comes last
		// because its callback refreshes searchTagAdapter, which initData creates.
		initView();
		initData();
		getHotKeyFromNet();
	}

	private void initView() {
		ad_search = (AdView) findViewById(R.id.ad_search);
		image_delete = (ImageView) findViewById(R.id.image_delete);
		search_list_result = (AllItemListView) findViewById(R.id.search_list_result);
		scrollView = (ScrollView) findViewById(R.id.scroll_content);
		edit_search = (EditText) findViewById(R.id.edit_search);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		search_tag = (MyGridView) findViewById(R.id.search_tag);
		swipe_target = (ListView) findViewById(R.id.swipe_target);
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty field changes state here: results are cleared and the history view
				// returns. Typed text does not search until the keyboard's search action is
				// pressed.
				if (TextUtils.isEmpty(s.toString())) {
					scrollView.setVisibility(View.VISIBLE);
					search_data.clear();
					searchResultAdapter.notifyDataSetChanged();
					swipeToLoadLayout.setVisibility(View.GONE);
				}
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; any other action returns false so default
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) baseContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) baseContext).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					search_key = v.getText().toString();
					changeRecoderAndSearch(search_key);
					return true;
				}
				return false;
			}
		});
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes search_data by the row id the adapter reports, so this depends on that
				// id matching the position in search_data.
				SearchResultModel booksBean = search_data.get((int) id);
				Intent books = new Intent(baseContext, BookActivity.class);
				books.putExtra("tushu_id", "" + booksBean.getAuto_id());
				startActivity(books);
			}
		});
		search_list_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the field and searches again. Because the text is non-empty, the text
				// watcher's reset branch does not fire.
				search_key = (String) mData.get(position).get("search_key");
				edit_search.setText(search_key);
				changeRecoderAndSearch(search_key);
			}
		});
		image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
				   builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	                   
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	                       // Confirming removes the stored history and the in-memory rows and
	                       // hides the delete icon. Cancel only closes the dialog.
	                       SearchKeyRecoderDao.getInstence().deleteHistory();
	                       mData.clear();
	                       simpleAdapter.notifyDataSetChanged();
	                       image_delete.setVisibility(View.GONE);
	                       dialog.dismiss();
	                   }
	               }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                   
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	                   }
	               }).create();
	            builder.setTitle("确定删除全部历史记录？");
	            builder.show();
			}
		});
	}

	private void changeRecoderAndSearch(String withKey) {
		// Each new search starts again at page 1 and re-enables load-more, which the last page of
		// a previous query may have turned off.
		currentPage = 1;
		swipeToLoadLayout.setLoadMoreEnabled(true);
		// An empty key goes back to the history view; nothing is saved or requested.
		if (TextUtils.isEmpty(withKey)) {
			edit_search.setText("");
			search_data.clear();
			searchResultAdapter.notifyDataSetChanged();
			swipeToLoadLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		} else {
			swipeToLoadLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			// An existing row with the same key is removed so it can be put back at the top
			// without a duplicate. For example, history [a, b, c] searched with b becomes [b, a,
			// c].
			Map<String, Object> item = null;
			if (mData.size() > 0) {
				for (Map<String, Object> item_temp : mData) {
					if (item_temp.get("search_key").toString().equals(withKey)) {
						item = item_temp;
						break;
					}
				}
				if (item != null) {
					mData.remove(item);
				}
			}
			// Reuses the stored record for this word when one exists, otherwise creates a new one;
			// addSearchKey is called in both cases.
			SearchKeyRecorder searchKeyRecorder = SearchKeyRecoderDao.getInstence().getKeyByWord(withKey);
			if (searchKeyRecorder == null) {
				searchKeyRecorder = new SearchKeyRecorder();
				searchKeyRecorder.setSearchKey(withKey);
			}
			SearchKeyRecoderDao.getInstence().addSearchKey(searchKeyRecorder);
			if (item == null) {
				item = new HashMap<String, Object>();
				item.put("search_key", searchKeyRecorder.getSearchKey());
				// A new key caps the list at 10 by dropping the oldest (last) row first. For
				// example, with 10 rows, index 9 is removed and the key is added at 0, leaving 10.
				// A key that was moved does not change the size.
				if (mData.size() == 10) {
					mData.remove(mData.size() - 1);
				}
			}
			mData.add(0, item);
			if (simpleAdapter != null) {
				simpleAdapter.notifyDataSetChanged();
			}
			image_delete.setVisibility(View.VISIBLE);
			// getSearchResult reads the search_key field rather than withKey; both callers set it
			// to this same value beforehand.
			getSearchResult(currentPage);
		}
	}

	private void initData() {
		datas = new ArrayList<HotKey>();
		mData = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(baseContext, mData, R.layout.item_search_key, new String[] {"search_key" }, new int[] {R.id.text_search_key });
		search_list_result.setAdapter(simpleAdapter);
		List<SearchKeyRecorder> list = SearchKeyRecoderDao.getInstence().getLimiteData();
		// The delete icon shows only when stored history exists.
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("search_key", list.get(i).getSearchKey());
				mData.add(item);
			}
			image_delete.setVisibility(View.VISIBLE);
		}else{
			image_delete.setVisibility(View.GONE);
		}
		searchTagAdapter = new SearchTagAdapter(datas, baseContext);
		search_tag.setAdapter(searchTagAdapter);
		search_data = new ArrayList<SearchResultModel>();
		searchResultAdapter = new BookSearchResultAdapter(search_data, baseContext);
		swipe_target.setAdapter(searchResultAdapter);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Only load-more is used; pull-to-refresh is turned off.
		swipeToLoadLayout.setRefreshEnabled(false);
		search_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HotKey hotKey = datas.get(position);
				Intent intent = new Intent(baseContext, BookCategoryListActivity.class);
				intent.putExtra("cate_id", hotKey.getCate_id());
				intent.putExtra("cate_name", hotKey.getTitle());
				startActivity(intent);
			}
		});
		ad_search.initData(Constants.AD_TYPE_SOUSUO, false);
	}

	// 搜索
	private void getSearchResult(final int currentPageIndex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", search_key);
		// pageNo is 1-based and comes from the caller, not from currentPage.
		params.put("pageNo", "" + currentPageIndex);
		asyncHttp.get(URLS.BOK_SEARCH, params, new AsyncHttpResponseStr() {
			
			@Override
			public void onSuccess(List<String> cookies, String responseStr) {
				boolean isSuccess = false;
				List<SearchResultModel> data_list = null;
				if (!TextUtils.isEmpty(responseStr.toString())) {
					try {
						final JSONObject jsonObject = new JSONObject(responseStr.toString());
						int code = jsonObject.getJSONObject("header").optInt("code");
						// A non-zero header code is a server-side failure. It undoes the page step
						// from onLoadMore, shows the server message, stops the spinner and leaves
						// the list unchanged.
						if (code != 0) {
							if (currentPage > 1) {
								currentPage--;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(baseContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
									swipeToLoadLayout.setLoadingMore(false);
								}
							});
							return;
						}
						// data.record_rs carries the result array as a string. When it is empty,
						// isSuccess stays false and the no-data branch below runs.
						String array_str = jsonObject.getJSONObject("data").getString("record_rs");
						if (!TextUtils.isEmpty(array_str)) {
							isSuccess = true;
							data_list = (List<SearchResultModel>) new ParserArray().parse(array_str, SearchResultModel.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (isSuccess && data_list != null) {
					// Page 1 replaces the list; later pages append to it.
					if (currentPageIndex == 1) {
						search_data.clear();
					}
					search_data.addAll(data_list);
					// 15 is treated as the full page size, so any shorter page ends paging.
					if (data_list.size() < 15) { // 当返回数据小于请求数据，说明没有更多数据
						swipeToLoadLayout.setLoadMoreEnabled(false);
					}
					// This ad row goes into search_data itself. With more than 5 rows it sits at
					// index 4. With 3 to 5 rows it goes at the end, and with 0 to 2 rows there is
					// none. For example, 15 results put the ad at index 4, giving 16 rows. Only page 1
					// adds it; later pages are appended after it.
					SearchResultModel item = new SearchResultModel(); // 添加广告布局
					item.setAd(true);
					if (currentPageIndex == 1 && search_data.size() > 5) {
						search_data.add(4, item);
					} else if (currentPageIndex == 1 && search_data.size() > 2 && search_data.size() <= 5) {
						search_data.add(item);
					}
				} else {
					// Covers both no rows and a parse failure. Page 1 ends with an empty list,
					// while a later page undoes its step and turns off load-more as the end of the
					// results.
					if (currentPageIndex == 1) {
						search_data.clear();
					}
					if (currentPage > 1) {
						currentPage--;
						swipeToLoadLayout.setLoadMoreEnabled(false);
					}
				}
				// Both the adapter refresh and the end of the load-more spinner go to the UI
				// thread for every path that reaches here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchResultAdapter.notifyDataSetChanged();
						swipeToLoadLayout.setLoadingMore(false);
					}
				});
			}

			@Override
			public void onError(List<String> cookies, String errorMsg) {
				// A network error keeps the current results and undoes the page step. Load-more
				// stays enabled, so pulling again retries the same page.
				if (currentPage > 1) {
					currentPage--;
				}
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	// 获得热门标签
	private void getHotKeyFromNet() {
		// Fetched once in onCreate. The response's data array is parsed into HotKey items for the
		// tag grid.
		asyncHttp.get(URLS.HOT_SEARCH_KEY, null, null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				boolean isSuccess = false;
				List<HotKey> data_list = null;
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					try {
						JSONObject jsonObject = new JSONObject(data.toString());
						int code = jsonObject.getJSONObject("header").optInt("code");
						if (code != 0) {
							Toast.makeText(baseContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
							return;
						}
						// getJSONArray throws when data is missing or not an array. That is caught
						// below, and the current tags are kept.
						JSONArray array = jsonObject.getJSONArray("data");
						if (array != null && array.length() > 0) {
							isSuccess = true;
							data_list = (List<HotKey>) new ParserArray().parse(jsonObject.optString("data"), HotKey.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (isSuccess && data_list != null) {
					datas.clear();
					datas.addAll(data_list);
				}
				// The grid is refreshed and loading dismissed even when parsing fails, but not
				// after the non-zero-code early return.
				searchTagAdapter.notifyDataSetChanged();
				dismissLoading();
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while results are showing returns to the history view instead of leaving. Clearing
		// the text also makes the watcher empty the results.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (swipeToLoadLayout.getVisibility() == View.VISIBLE)) {
			swipeToLoadLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			edit_search.setText("");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; the response callbacks lower it again if the page fails.
		currentPage++;
		getSearchResult(currentPage);
	}
}
