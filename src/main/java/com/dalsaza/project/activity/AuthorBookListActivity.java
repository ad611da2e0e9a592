/*
 * Shows the books of one author, taken from the author_id extra, in a grid that pages through a
 * server list. onCreate shows the loading dialog and requests page 1. Pull-to-refresh clears the
 * list and resets to page 1, while reaching the bottom or a load-more gesture increments the page
 * and appends the results. One shared response callback uses data_state to decide whether to
 * clear, append, scroll or roll back the page counter. Load-more is switched off after a short
 * page, an empty page or a failure, and only a refresh turns it back on.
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

/**
 * @ClassName: AuthorBookListActivity
 * @Description:作家专区的书籍列表

 */
public class AuthorBookListActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener {
    /**
     * 请求网络的页码
     */
    private int currentpageIndex = 1;
    private SwipeToLoadLayout swipe_container;
    private GridView xgird_content;
    private ArrayList<SpecialMsgBean> dataSource;
    private WelfareAdapter welfareAdapter;
    private Dialog mProgressDialog;
    private PlayBottomView play_bottom;
    /**
     * Is -1 when the intent lacks the extra. The value is sent to the server as it is.
     */
    private int author_id;
    private final int data_state_refresh = 1;
    private final int data_state_load_more = 2;
    /**
     * Stays 0 for the first request. That response stops no spinner, clears nothing and does not
     * scroll; it only appends.
     */
    private int data_state = 0;//默认值，没用
    /**
     * header
     */
    private ImageView speeking_iv_tool_back;
    private TextView category_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_list);
        Intent intent = getIntent();
        if(intent!=null){
            author_id = intent.getIntExtra("author_id",-1);
        }
        initView();
        initData();
        showLoading();
        getAuthorBookList(currentpageIndex);
    }
    private void initData() {
        dataSource = new ArrayList<>();
        welfareAdapter = new WelfareAdapter(baseContext,dataSource);
        welfareAdapter.setShowFree(false);
        xgird_content.setAdapter(welfareAdapter);

        xgird_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes dataSource by the row id rather than the position, so the adapter's ids
                // must equal the list indexes.
                SpecialMsgBean booksBean = dataSource.get((int) id);
                Intent books = new Intent(baseContext,BookActivity.class);
                books.putExtra("tushu_id",booksBean.getAuto_id());
                startActivity(books);
            }
        });
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadMoreListener(this);
        // Starts a load-more when scrolling stops and the grid cannot scroll any further down.
        xgird_content.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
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
        category_name.setVisibility(View.GONE);
    }
    /**
     *
     * @Title: getAuthorBookList
     * @Description: 加载作家书籍列表数据
     * @param page_request  页码
     */
    private void getAuthorBookList(int page_request) {
        // Fetches its own AsyncHttp instance instead of using the inherited field. The cast needs
        // baseContext to be an Activity, which BaseActivity ensures by setting it to this.
        AsyncHttp asyncHttp = AsyncHttp.getInstance((Activity) baseContext);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("author_id",""+author_id);
        // Both values go into the request as strings, for example author_id=-1 and pageNo=2.
        map.put("pageNo", ""+page_request);
        asyncHttp.get(URLS.AUTHOR_BOOK_LIST, null, map, null,new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookie, Object o_str) {
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                // Captured before new items are added, so that after a load-more the grid can
                // scroll to the first new row. For example, a last visible position of 14 scrolls
                // to 15.
                int lastVisiblePosition = 0;
                if(dataSource!=null){
                    lastVisiblePosition = xgird_content.getLastVisiblePosition();
                }
                // A blank body leaves the list and the adapter untouched; only the dialog and
                // spinners were reset above.
                if (!TextUtils.isEmpty(o_str.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(o_str.toString());
                        JSONObject header = jsonObject.getJSONObject("header");
                        int code = header.optInt("code");
                        String msg_str = header.optString("msg");
                        // Expects a body with header.code, header.msg and data.record_rs. Any
                        // non-zero code skips the list update but still notifies the adapter and
                        // shows msg.
                        if (code == 0) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = object.getJSONArray("record_rs");
                            if(jsonArray!=null&&jsonArray.length()>0){
                                ParserArray parser = new ParserArray();
                                List<SpecialMsgBean> dataTemp = (List<SpecialMsgBean>)parser.parse(jsonArray.toString(),SpecialMsgBean.class);
                                if(dataTemp!=null&&dataTemp.size()>0){
                                    if(data_state == data_state_refresh){
                                        dataSource.clear();
                                    }
                                    dataSource.addAll(dataTemp);
                                }else {
                                    // An empty parse during load-more rolls the page counter back,
                                    // so the next load-more asks for the same page again.
                                    if(data_state == data_state_load_more){
                                        currentpageIndex--;
                                    }
                                }
                                if(data_state == data_state_load_more){
                                    xgird_content.smoothScrollToPosition(lastVisiblePosition + 1);
                                }
                                // Fewer than 15 items is treated as the last page. A page of 15
                                // keeps load-more on, while 9 turns it off until onRefresh
                                // re-enables it.
                                if(dataTemp.size()<15){
                                    swipe_container.setLoadMoreEnabled(false);
                                }
                            }else {
                                if(data_state == data_state_load_more){
                                    currentpageIndex--;
                                }
                                swipe_container.setLoadMoreEnabled(false);
                            }
                        }
                        // Runs for code 0 and for non-zero codes alike.
                        welfareAdapter.notifyDataSetChanged();
                        // The server msg is shown whenever it is non-empty, including on success.
                        if (!TextUtils.isEmpty(msg_str)) {
                            Toast.makeText(baseContext, msg_str, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookie, String strMsg) {
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container.setRefreshing(false);
                } else if (data_state == data_state_load_more) {
                    swipe_container.setLoadingMore(false);
                }
                // A failed load-more returns the counter to the last loaded page. Load-more is
                // then disabled whichever request failed.
                if(data_state == data_state_load_more){
                    currentpageIndex--;
                }
                swipe_container.setLoadMoreEnabled(false);
            }
        });
    }
    @Override
    public void onLoadMore() {
        // Incremented before the request. The response handler decrements it again if the page
        // comes back empty or the call fails.
        ++currentpageIndex;
        data_state = data_state_load_more;
        getAuthorBookList(currentpageIndex);
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the request, so the grid stays blank while the refresh is
        // pending. The response clears it once more and then fills it.
        dataSource.clear();
        welfareAdapter.notifyDataSetChanged();
        currentpageIndex = 1;
        data_state = data_state_refresh;
        swipe_container.setLoadMoreEnabled(true);
        getAuthorBookList(currentpageIndex);
    }

    @Override
    public void finish() {
        if(play_bottom!=null){
            // Releases the bottom player view before the activity closes, whichever path calls
            // finish.
            play_bottom.onDestory();
        }
        super.finish();
    }
}
