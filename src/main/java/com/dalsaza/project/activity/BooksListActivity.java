/*
 * Shows a paged grid of books for one category, whose id and name arrive in the launching Intent,
 * and opens a book's detail screen on tap. onCreate builds the views and fetches page 1.
 * Pull-to-refresh and load-more then go through getCategoryBookList. The shared data_state field
 * tells the single response handler which indicator to stop and whether to replace or append rows.
 * currentpageIndex is moved before each request and rolled back when a load-more page fails or
 * comes back empty.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.WelfareAdapter;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.PlayBottomView;
import com.dalsaza.project.view.swipetoloadlayout.OnLoadMoreListener;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BooksListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private Dialog mProgressDialog;
    private SwipeToLoadLayout swipe_container;
    private GridView xgird_content;
    /**
     * One-based page number of the last page requested; it starts at 1 and changes only in
     * onLoadMore, onRefresh and the rollbacks in the response handlers.
     */
    private int currentpageIndex = 1;
    /**
     * Falls back to 0 when the Intent lacks the "cate_id" extra, and is sent as-is in every
     * request.
     */
    private int cate_id;
    private String cate_name;
    private TextView category_name;
    private ImageView speeking_iv_tool_back;
    private WelfareAdapter welfareAdapter;
    /**
     * Backing list shared with welfareAdapter, so it is changed in place and never reassigned
     * after initData.
     */
    private ArrayList<SpecialMsgBean> dataSource;
    private final int data_state_refresh = 1;
    private final int data_state_load_more = 2;
    /**
     * 0 marks the first load from onCreate, which matches neither mode, so its response neither
     * stops an indicator nor rolls back the page.
     */
    private int data_state = 0;
    private PlayBottomView play_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_list);
        Intent intent = getIntent();
        if (intent != null) {
            cate_id = intent.getIntExtra("cate_id", 0);
            cate_name = intent.getStringExtra("cate_name");
        }
        // initView must run first because initData dereferences the views it looks up.
        initView();
        initData();
        showLoading();
        getCategoryBookList(currentpageIndex);
    }

    private void initData() {
        if (!TextUtils.isEmpty(cate_name)) {
            category_name.setText(cate_name);
        }

        dataSource = new ArrayList<>();
        welfareAdapter = new WelfareAdapter(baseContext, dataSource);
        xgird_content.setAdapter(welfareAdapter);
        xgird_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is used as the index into dataSource to find the tapped
                // book.
                SpecialMsgBean booksBean = dataSource.get((int) id);
                Intent books = new Intent(baseContext, BookActivity.class);
                books.putExtra("tushu_id", booksBean.getAuto_id());
                startActivity(books);
            }
        });

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadMoreListener(this);
        xgird_content.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A direction of 1 checks for downward scrolling, so load-more starts only
                    // once the grid is idle at its bottom.
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        //判断是否滚动到底部
                        swipe_container.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        speeking_iv_tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the player bar is released before the
                // screen closes.
                finish();
            }
        });
    }

    private void initView() {
        xgird_content = (GridView) findViewById(R.id.swipe_target);
        swipe_container = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        category_name = (TextView) findViewById(R.id.category_name);
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
    }

    /**
     * 获取对应标签的图书列表
     *
     * @param page_request 页数
     */
    private void getCategoryBookList(final int page_request) {
        // The request parameters are the category and the page, sent as strings.
        AsyncHttp asyncHttp = AsyncHttp.getInstance((Activity) baseContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("cate_id", cate_id + "");
        map.put("pageNo", page_request + "");
        asyncHttp.get(URLS.SHOW_BOOK_LIST, null, map, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object responseStr) {
                dismissLoading();
                // Stays 0 unless dataSource exists, in which case it holds the last visible grid
                // position before new rows are added.
                int oldIndex = 0;
                //停止刷新
                if (data_state == data_state_refresh) {
                    // The indicator is stopped before parsing, so it ends even if the body is
                    // empty or malformed.
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                if (dataSource != null) {
                    oldIndex = xgird_content.getLastVisiblePosition();
                }
                if (!TextUtils.isEmpty(responseStr.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr.toString());
                        JSONObject header = jsonObject.getJSONObject("header");
                        int code = header.optInt("code");
                        String msg_str = header.optString("msg");
                        // Any non-zero code skips the data, but the header message is still shown
                        // below.
                        if (code == 0) {
                            JSONObject body = jsonObject.getJSONObject("data");
                            JSONArray array = body.getJSONArray("record_rs");
                            if (array != null && array.length() > 0) {
                                ParserArray parserArray = new ParserArray();
                                List<SpecialMsgBean> dataTemp = (List) parserArray.parse(array.toString(), SpecialMsgBean.class);
                                if (dataTemp != null && dataTemp.size() > 0) {
                                    if (data_state == data_state_refresh) {
                                        // Only a refresh replaces the list; a load-more page is
                                        // appended after the existing rows.
                                        dataSource.clear();
                                    }
                                    dataSource.addAll(dataTemp);
                                } else {
                                    if (data_state == data_state_load_more) {
                                        // Undoes the increment from onLoadMore, so the next
                                        // load-more asks for the same page again.
                                        currentpageIndex = currentpageIndex - 1;
                                    }
                                }
                                if (data_state == data_state_load_more) {
                                    // Scrolls just past the previously last visible cell to reveal
                                    // the first newly added rows.
                                    xgird_content.smoothScrollToPosition(oldIndex + 1);
                                }
                                // A page with fewer than 15 records is treated as the last one;
                                // for example, a page of 9 turns off load-more until the next
                                // refresh.
                                if (dataTemp.size() < 15) {
                                    swipe_container.setLoadMoreEnabled(false);
                                }
                            } else {
                                if (data_state == data_state_load_more) {
                                    currentpageIndex = currentpageIndex - 1;
                                }
                                // An empty or missing record array also ends paging.
                                swipe_container.setLoadMoreEnabled(false);
                            }
                        }
                        // Runs for every parsed response, including non-zero codes, so the grid
                        // reflects any change made above.
                        welfareAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(msg_str)) {
                            // Any non-empty header message is shown to the user, whether or not
                            // the request succeeded.
                            Toast.makeText(baseContext, msg_str, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the page number stays as it was and the
                        // grid keeps its rows.
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                // For example, a failed request for page 3 sets the index back to 2.
                if (data_state == data_state_load_more) {
                    currentpageIndex = currentpageIndex - 1;
                }
                // Any failure turns off load-more, including a failed first load or refresh; only
                // onRefresh turns it back on.
                swipe_container.setLoadMoreEnabled(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; the response handlers lower it again if
        // the page fails or is empty.
        currentpageIndex++;
        data_state = data_state_load_more;
        getCategoryBookList(currentpageIndex);
    }

    @Override
    public void onRefresh() {
        // Rows are cleared right away, so the grid stays empty until page 1 arrives.
        dataSource.clear();
        welfareAdapter.notifyDataSetChanged();
        currentpageIndex = 1;
        // Re-enables paging that a short page, an empty page or a failure had turned off.
        swipe_container.setLoadMoreEnabled(true);
        data_state = data_state_refresh;
        getCategoryBookList(currentpageIndex);
    }

    @Override
    public void finish() {
        // Releases the player bar before the Activity is finished.
        if (play_bottom != null) {
            play_bottom.onDestory();
        }
        super.finish();
    }

}
