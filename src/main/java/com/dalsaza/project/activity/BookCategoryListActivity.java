/*
 * Shows a paged list of books for one category, with pull-to-refresh and load-more. onCreate reads
 * cate_id and cate_name, sets up the views and adapter, and then requests page 1. onRefresh resets
 * to page 1 and re-enables load-more; onLoadMore advances the page. Both set data_state, which
 * tells the shared network callback which spinner to stop and whether to clear the adapter.
 * currentpageIndex is rolled back when a load-more page comes back empty or fails.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookListAdapter;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.PlayBottomView;
import com.dalsaza.project.view.swipetoloadlayout.OnLoadMoreListener;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is both the refresh and the load-more listener of swipe_container; currentpageIndex
 * and data_state are shared between those callbacks and the single response handler.
 */
public class BookCategoryListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private ListView xlist_content;
    private BookListAdapter bookListAdapter;
    private int cate_id;
    private String cate_name;
    private TextView category_name;
    private SwipeToLoadLayout swipe_container;
    private PlayBottomView play_bottom;
    /**
     * Page number of the latest request, counted from 1. Load-more increments it before the
     * request, and the response handlers undo that when the page is empty or fails.
     */
    private int currentpageIndex = 1;
    private final int data_state_refresh = 1;
    private final int data_state_load_more = 2;
    /**
     * 0 marks the initial load, so that response neither stops a spinner, clears the adapter nor
     * scrolls.
     */
    private int data_state = 0;
    private ImageView speeking_iv_tool_back;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookcategory_list);
        Intent intent = getIntent();
        if (intent != null) {
            // cate_id defaults to 0 when the extra is missing; cate_name may be null, and the
            // title then keeps its layout text.
            cate_id = intent.getIntExtra("cate_id", 0);
            cate_name = intent.getStringExtra("cate_name");
        }
        // initView must run first, because initData uses the views it looks up.
        initView();
        initData();
        showLoading();
        getCategoryBookList(currentpageIndex);
    }

    private void initData() {
        if (!TextUtils.isEmpty(cate_name)) {
            category_name.setText(cate_name);
        }
        bookListAdapter = new BookListAdapter(baseContext);
        xlist_content.setAdapter(bookListAdapter);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadMoreListener(this);
        xlist_content.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止且已到底部时加载更多
                boolean canScrollDown = ViewCompat.canScrollVertically(view, 1);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !canScrollDown) {
                    swipe_container.setLoadingMore(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int count,
                                 int total) {
            }
        });
        speeking_iv_tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        xlist_content = (ListView) findViewById(R.id.swipe_target);
        swipe_container = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        category_name = (TextView) findViewById(R.id.category_name);
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
    }

    private void getCategoryBookList(int page_request) {
        // baseContext is cast to Activity for AsyncHttp.getInstance.
        AsyncHttp asyncHttp = AsyncHttp.getInstance((Activity) baseContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("cate_id", "" + cate_id);
        params.put("pageNo", "" + page_request);
        asyncHttp.get(URLS.SHOW_BOOK_LIST, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> headers, Object responseStr) {
                dismissLoading();
                // Remembers the last visible row before new rows are added, so load-more can
                // scroll just past it.
                int oldIndex = 0;
                if (data_state == data_state_refresh) {
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                if (bookListAdapter != null && bookListAdapter.getCount() > 0) {
                    oldIndex = xlist_content.getLastVisiblePosition();
                }
                if (!TextUtils.isEmpty(responseStr.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr.toString());
                        JSONObject jsonObject_header = jsonObject.getJSONObject("header");
                        int code = jsonObject_header.optInt("code");
                        String msg_str = jsonObject_header.optString("msg");
                        if (code == 0) {
                            JSONObject sub_jsonObject = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = sub_jsonObject.getJSONArray("record_rs");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ParserArray parserArray = new ParserArray();
                                List<SpecialMsgBean> dataTemp = (List<SpecialMsgBean>) parserArray.parse(jsonArray.toString(), SpecialMsgBean.class);
                                if (dataTemp != null && dataTemp.size() > 0) {
                                    // A refresh clears the adapter again here only when the new
                                    // page has rows; onRefresh has already cleared it.
                                    if (data_state == data_state_refresh) {
                                        bookListAdapter.clearData();
                                    }
                                    bookListAdapter.addDataSource(dataTemp);
                                } else if (data_state == data_state_load_more) {
                                    // An empty parsed page during load-more steps the page back,
                                    // so the next attempt requests the same page.
                                    currentpageIndex--;
                                }
                                if (data_state == data_state_load_more) {
                                    // After load-more the list scrolls one row past the old last
                                    // visible row; for example, if row 14 was last, it scrolls to
                                    // 15, the first new row.
                                    xlist_content.smoothScrollToPosition(oldIndex + 1);
                                }
                                // Fewer than 15 rows marks the last page. For example, 40 items
                                // arrive as 15, 15 and 10, and the third page disables load-more.
                                // onRefresh turns load-more back on.
                                if (dataTemp.size() < 15) {
                                    swipe_container.setLoadMoreEnabled(false);
                                }
                            } else {
                                // An empty record_rs also ends paging: the load-more page number
                                // is rolled back and load-more is disabled.
                                if (data_state == data_state_load_more) {
                                    currentpageIndex--;
                                }
                                swipe_container.setLoadMoreEnabled(false);
                            }
                        }
                        // Runs for every parsed response, including non-zero codes.
                        bookListAdapter.notifyDataSetChanged();
                        // The header msg is toasted whenever it is non-empty, whatever the code.
                        if (!TextUtils.isEmpty(msg_str)) {
                            Toast.makeText(baseContext, msg_str, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailer(List<String> headers, String errorMsg) {
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                if (data_state == data_state_load_more) {
                    currentpageIndex--;
                }
                // Any failure disables load-more until the next pull-to-refresh turns it back on.
                swipe_container.setLoadMoreEnabled(false);
            }
        });
    }


    @Override
    public void onLoadMore() {
        // The page advances before the request; the response handlers roll it back on an empty or
        // failed page.
        currentpageIndex++;
        data_state = data_state_load_more;
        getCategoryBookList(currentpageIndex);
    }

    @Override
    public void onRefresh() {
        // The list is cleared at once, so it stays empty while the refresh request is in flight.
        bookListAdapter.clearData();
        currentpageIndex = 1;
        swipe_container.setLoadMoreEnabled(true);
        data_state = data_state_refresh;
        getCategoryBookList(currentpageIndex);
    }

    //finish之前 关闭bottomplay
    @Override
    public void finish() {
        if (play_bottom != null)
            play_bottom.onDestory();
        super.finish();
    }

}
