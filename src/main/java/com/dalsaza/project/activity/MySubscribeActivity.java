/*
 * Shows the user's subscribed books in a grid with pull-to-refresh, followed by one extra tile
 * that leads to the welfare page. A guest is sent to the login screen and the grid is hidden. A
 * signed-in user gets the listeners and an immediate fetch. getMyBookData appends the server's
 * my_books to dataSource and then re-appends the extra tile so it stays last. onRefresh empties
 * the list first and sets data_state so the callback stops the refresh animation.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.WelfareAdapter;
import com.dalsaza.project.entity.BookshelfsBean;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类描述: 我的订阅界面
 */
public class MySubscribeActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    private Context context;
    private SwipeToLoadLayout swipe_container_mine;
    private GridView swipe_target;

    /**
     * data_state records whether the current request came from pull-to-refresh; only in that state
     * do the callbacks end the refresh animation.
     */
    private final int data_state_init = 0;
    private final int data_state_refresh = 1;
    private int data_state = data_state_init;

    private ArrayList<SpecialMsgBean> dataSource;
    private WelfareAdapter welfareAdapter;

    /**
     * Placeholder entry flagged isTempAdd; this same instance is removed and re-added on each
     * load, so one such tile sits at the end of the grid.
     */
    private SpecialMsgBean addData = new SpecialMsgBean();

    private ImageView img_back; // 返回
    private TextView txt_go_subscribe; //追更瞅瞅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_subscribe);
        initView();
        initData();
    }

    private void initView() {
        txt_go_subscribe = (TextView) findViewById(R.id.txt_go_subscribe);
        img_back = (ImageView) findViewById(R.id.img_back);

        swipe_container_mine = (SwipeToLoadLayout) findViewById(R.id.swipe_container_mine);
        swipe_target = (GridView) findViewById(R.id.swipe_target);

    }

    private void initData() {
        context = MySubscribeActivity.this;
        addData.isTempAdd = true;

        dataSource = new ArrayList<SpecialMsgBean>();
        // dataSource is handed to the adapter, then changed in place and followed by
        // notifyDataSetChanged whenever data arrives or is cleared.
        welfareAdapter = new WelfareAdapter(context, dataSource, true);
        swipe_target.setAdapter(welfareAdapter);

        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The row id is used as the index into dataSource; the placeholder tile opens the
            	// welfare page, and any other entry opens BookActivity with its auto_id as
            	// tushu_id.
            	SpecialMsgBean booksBean = dataSource.get((int)id);
                if (booksBean.isTempAdd) {
                    startActivity(new Intent(context, WelfareActivity.class));
                } else {
					Intent books = new Intent(context, BookActivity.class);
					books.putExtra("tushu_id", booksBean.getAuto_id());
					startActivity(books);
                }
            }
        });
        // Guests trigger no request and get no scroll, back or refresh listeners; the grid is
        // hidden while the login screen opens on top.
        if (!MyApplication.getLoginState()) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            swipe_container_mine.setVisibility(View.GONE);
        } else {
            showLoading();
            getMyBookData();
            swipe_target.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // A direction of 1 checks whether the grid can still scroll down, so this
                        // runs once the grid has come to rest at its bottom edge.
                        boolean canScrollDown = ViewCompat.canScrollVertically(view, 1);
                        if (!canScrollDown) {
                            swipe_container_mine.setLoadingMore(true);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // 追更邀请--点击底部的按钮事件
            txt_go_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, WelfareActivity.class));
                }
            });

            // 设置返回事件--返回上一页
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            swipe_container_mine.setOnRefreshListener(this);
            // Only pull-to-refresh is turned on for the layout; load-more is switched off here.
            swipe_container_mine.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取我的书籍
     */
    private void getMyBookData() {
        Map<String, String> params = new HashMap<String, String>();
        AsyncHttp asyncHttp = AsyncHttp.getInstance((Activity) context);
        // onSuccess casts data to BookshelfsBean, matching the bean and object parser passed to
        // this request.
        asyncHttp.get(URLS.SUBSCRIBE_MAIN, new BookshelfsBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                BookshelfsBean bookshelfsBean = (BookshelfsBean) data;
                if (bookshelfsBean != null) {
                    HeadBean header = bookshelfsBean.getHeader();
                    if (header != null) {
                        if (header.getCode() == 0) {
                        	List<SpecialMsgBean> my_books = bookshelfsBean.getMy_books();
                            // A null book list hides the grid, while an empty one still shows it:
                            // removing the tile, adding nothing and re-adding the tile leaves just
                            // the placeholder.
                            if (my_books == null) {
                            	swipe_container_mine.setVisibility(View.GONE);
                            } else {
                                if (dataSource != null) {
                                    // Taking the placeholder out before appending keeps it behind
                                    // the new books instead of between older and newer entries.
                                    dataSource.remove(addData);
                                }
                                dataSource.addAll(my_books);
                                dataSource.add(addData);
                                welfareAdapter.notifyDataSetChanged();
                                swipe_container_mine.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The loading indicator and the refresh animation are stopped whether or not the
                // header reported success.
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container_mine.setRefreshing(false);
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
                if (data_state == data_state_refresh) {
                    swipe_container_mine.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing first makes the next response replace the grid instead of appending to old
        // entries; the placeholder is cleared too and is re-added by getMyBookData.
        dataSource.clear();
        welfareAdapter.notifyDataSetChanged();
        data_state = data_state_refresh;
        getMyBookData();
    }

}
