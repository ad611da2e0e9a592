/*
 * Shows a category's products as a list that loads one page at a time from URLS.WEIBO_LIST and
 * grows when the user pulls up or scrolls to the end. onCreate binds the views, reads the category
 * from the launching intent, then requests page 0. Each successful response adds its items to
 * productList, moves LOAD_PageId forward and refreshes the adapter. Before asking for more, both
 * the pull-up listener and the scroll listener compare how many items are loaded with pageCount
 * times weibosCount from the last response. isLoading keeps one request in flight at a time, and
 * tapping an item sends a detail request and opens PricticeActivity with the item's ID.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.ProductListAdapter;
import com.dalsaza.project.entity.Product;
import com.dalsaza.project.entity.ProductInfo;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.PlayBottomView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类别书籍
 *
 * @类别书籍 ProductsActivity
 */
public class ProductsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ProductListAdapter adapter;
    private TextView tv_categoryName;
    /**
     * Page size, sent as PageSize with every list request.
     */
    private int LOAD_NUMS = 10;
    /**
     * Sent as CategoryID. When the intent has no extra it defaults to 100, and requestData then
     * leaves the parameter out of the request.
     */
    private int LOAD_CategoryID = 1;
    /**
     * Zero-based index of the next page. It only goes up in onSuccess, so after a failed request
     * the next pull asks for the same page again.
     */
    private int LOAD_PageId = 0;
    private ProgressBar pb;
    private List<ProductInfo> productList = new ArrayList<ProductInfo>();
    /**
     * Stays true until the first pull-up request, so onScrollStateChanged does not load more
     * before the user has pulled once.
     */
    private boolean isFirst = true;
    /**
     * Set when requestData sends a request and cleared in both callbacks, so overlapping pulls or
     * scrolls cannot fetch the same page twice.
     */
    private boolean isLoading = false;
    private ImageView speeking_iv_tool_back;
    private PlayBottomView play_bottom;
    /**
     * Last parsed list response, and null until the first page arrives. While it is null the
     * end-of-list checks use Integer.MAX_VALUE as the total, so another request is always allowed.
     */
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_layout);
        setViews();
        // setViews must run first, because requestData uses the category read from the intent and
        // the progress bar and adapter bound there.
        requestData();
    }

    private void setViews() {
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
        mPullToRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.pullToRefreshListView1);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置成上拉加载更多
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开加载更多");
        mPullToRefreshListView.setOnRefreshListener(mListener);
        mPullToRefreshListView.setOnItemClickListener(this);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        tv_categoryName = (TextView) findViewById(R.id.category_name);
        Intent intent = getIntent();
        // A missing extra gives 100, the value requestData treats as "no category filter".
        LOAD_CategoryID = intent.getIntExtra("LOAD_CategoryID", 100);
        String categoryName = intent.getStringExtra("categoryName");
        tv_categoryName.setText(categoryName);
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);
        speeking_iv_tool_back.setOnClickListener(this);
        // The adapter is given the same productList instance that responses add to, so
        // notifyDataSetChanged is enough to show new pages.
        adapter = new ProductListAdapter(this, productList);
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnScrollListener(this);
    }

    /**
     * Pulling down only redraws the current rows, while pulling up loads the next page unless the
     * end has been reached.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            adapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The total is estimated as pageCount times weibosCount of the last response. For
            // example, 5 pages of 10 gives 50, so once 50 items are loaded the toast shows and no
            // request is sent.
            int count = product == null ? Integer.MAX_VALUE : product.getPageCount() * product.getWeibosCount();
            if (productList.size() >= count) {
                Toast.makeText(ProductsActivity.this, "已经是最后一页",
                        Toast.LENGTH_SHORT).show();
            } else {
                requestData();
                // Clearing isFirst turns on the scroll-to-end loading in onScrollStateChanged.
                isFirst = false;
            }
            // Runs on both branches so the loading footer always closes; any request it started
            // finishes later in its own callback.
            mPullToRefreshListView.onRefreshComplete();
        }
    };

    private void requestData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("PageId", String.valueOf(LOAD_PageId));
        params.put("PageSize", String.valueOf(LOAD_NUMS));
        if (LOAD_CategoryID != 100) {
            params.put("CategoryID", String.valueOf(LOAD_CategoryID));
        }
        // ParserObjcet fills the Product passed in here, and onSuccess receives it as data and
        // casts it back.
        asyncHttp.get(URLS.WEIBO_LIST, new Product(), params,
                new ParserObjcet(), new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        isLoading = false;
                        product = (Product) data;
                        pb.setVisibility(View.GONE);
                        // Results are appended, never replaced, so productList grows by one
                        // page per successful call.
                        productList.addAll(product.getWeibos());
                        LOAD_PageId++;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        // LOAD_PageId is left unchanged on failure, so the next pull retries the
                        // same page.
                        isLoading = false;
                        pb.setVisibility(View.GONE);
                        Toast.makeText(ProductsActivity.this, "加载失败，请上拉重试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Goes through the finish override below, so the play bar is torn down before leaving.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!productList.isEmpty()) {
            // Click positions are one ahead of productList: position 1 is the first item, hence
            // position - 1.
            String pid = productList.get(position - 1).getID();
            if (!TextUtils.isEmpty(pid)) {
                // Sends the detail request and opens the next screen without waiting for the
                // response, whose callbacks do nothing.
                readInfo(pid);
                Intent intent = new Intent(this, PricticeActivity.class);
                intent.putExtra("pid", pid);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left,
                        R.anim.right_to_left);
            }
        }
    }

    private void readInfo(String pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", pid);
        asyncHttp.post(URLS.PRODUCT_DETAIL, null, params, null,
                new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies,
                                          Object responseStr) {

                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {

                    }

                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speeking_iv_tool_back:
                finish();
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductsActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only after the first pull-up, when scrolling has stopped and the last
        // visible position equals productList.size() + 1. For example, with 10 items loaded that
        // position is 11.
        if (!isFirst && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (productList.size() + 1)) {
            int count = product == null ? Integer.MAX_VALUE : product.getPageCount() * product.getWeibosCount();
            if (productList.size() >= count) {
                Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            } else if (scrollState != SCROLL_STATE_FLING) {
                requestData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void finish() {
        // Releases the bottom play view before the activity closes; the null check covers a finish
        // before setViews has bound it.
        if (play_bottom != null) {
            play_bottom.onDestory();
        }
        super.finish();
    }


}
