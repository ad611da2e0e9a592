/*
 * Shows a paged list of topics for the category passed in the intent. Each reply is appended to
 * reviewedweibos, and the page index advances in onReceiveData. Pages load at start, on pull-up,
 * and when an idle scroll reaches the bottom. Loading stops once the list holds as many items as
 * the count reported by mJsonFactory. Tapping a row fires a background request for that item and
 * opens PricticeActivity with its ID as "pid".
 */
package com.js.yingyukouyujinghua;

import adapter.ProductListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.UserState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalsaza.project.R;
import com.dalsaza.project.json.JsonFactory;
import com.dalsaza.project.json.response.WeiboModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import util.HttpUtils;

public class ProductsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Page size sent to the server; getResponse makes no request when this is 1.
	 */
	private int LOAD_NUMS = 10;
	/**
	 * 100 is both the getIntExtra default and the value for which the request omits CategoryID.
	 */
	private int LOAD_CategoryID = 1;
	/**
	 * Page index starting at 0; only onReceiveData increments it, so the second request asks for
	 * PageId=1.
	 */
	private int LOAD_PageId = 0;
	private ArrayList<WeiboModel> reviewedweibos = new ArrayList<WeiboModel>();
	private PullToRefreshListView mPullToRefreshListView;
	private ProgressBar pb;
	private RelativeLayout speeking_back_tool_layout;
	private ProductListAdapter adapter;
	private TextView tv_categoryName;
	/**
	 * Scroll-triggered loading stays off until the first pull-up, so settling scrolls before then
	 * cannot start another load.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_layout);
		setViews();
		accessServer(6);
	} 

	private void setViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多");
		mPullToRefreshListView.setOnRefreshListener(mListener);
		mPullToRefreshListView.setOnItemClickListener(this);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		mJsonFactory = JsonFactory.getNewFactory(this);
		tv_categoryName = (TextView) findViewById(R.id.category_name);
		Intent intent = getIntent();
		LOAD_CategoryID = intent.getIntExtra("LOAD_CategoryID", 100);
		String categoryName = intent.getStringExtra("categoryName");
		tv_categoryName.setText(categoryName);
		speeking_back_tool_layout  = (RelativeLayout) findViewById(R.id.speeking_back_tool_layout);
		speeking_back_tool_layout.setOnClickListener(this);
		adapter = new ProductListAdapter(this, reviewedweibos);
		mPullToRefreshListView.setAdapter(adapter);
		 mPullToRefreshListView.setOnScrollListener(this);
		
	}
	


	/**
	 * Builds the page URL from the current fields; with page 2, size 10 and category 3 it asks for
	 * PageId=2&PageSize=10&CategoryID=3. Returns null when LOAD_NUMS is 1.
	 */
	@Override
	protected Object getResponse(int interfaceNO) {
		String user_state = null;
		if(UserState.USER_WEIBO_ID != 0){
			user_state = new StringBuilder(String.valueOf(UserState.USER_WEIBO_ID)).toString();
		}
		Object obj = null;
		if(LOAD_NUMS != 1){
			if(LOAD_CategoryID != 100){
			   obj = mJsonFactory.getWeiBoList("http://m.speaking-api.example/weiboes/getWeiboes?PageId="
				+ LOAD_PageId + "&PageSize=" + LOAD_NUMS + "&CategoryID=" + LOAD_CategoryID,null, 6);
			}else{
					obj = mJsonFactory.getWeiBoList("http://m.speaking-api.example/weiboes/getWeiboes?PageId="
							+ LOAD_PageId + "&PageSize=" + LOAD_NUMS, null, 6);
					}
		  }
		return obj;
	}

	@Override
	protected void onReceiveData(Object obj) {
		pb.setVisibility(View.GONE);
		reviewedweibos.addAll((ArrayList<WeiboModel>) obj);
		LOAD_PageId++;
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	private PullToRefreshBase.OnRefreshListener2<ListView> mListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		 

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stops when the loaded count reaches the total the factory reported; otherwise it
			// requests the page at LOAD_PageId.
			if (reviewedweibos.size() >= mJsonFactory.getWeiboCount()) {
				 Toast.makeText(ProductsActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			} else {
				accessServer(6);
				isFirst = false;
				adapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.onRefreshComplete();
		}
	};
	   
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(!reviewedweibos.isEmpty()){
		// List positions are one higher than reviewedweibos indexes, so row 1 maps to item 0.
		String pid = String.valueOf(reviewedweibos.get(position - 1).ID);
		readInfo(pid);
		final Intent intent  = new Intent(this,PricticeActivity.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
		}
	}
	/**
	 * Static cached pool shared by every instance of this activity; idle threads are reused
	 * between taps.
	 */
	private static final ExecutorService cachedThreadPoll = Executors.newCachedThreadPool();
	// 在后台线程中向服务器请求该条目
	private void readInfo(final String pid) {
		// The response is discarded and failures are only printed, so opening PricticeActivity
		// never waits on this call.
		cachedThreadPoll.execute(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ID", pid));
				try {
					HttpUtils.getResponse(1, "http://m.speaking-api.example/weiboes/getWeiboesById", nameValuePairs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.speeking_back_tool_layout:
			finish();
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductsActivity"); // 统计页面
	}
	 @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("ProductsActivity"); // 统计页面结束
	    }
	 @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		    // 当不滚动时
		    if(!isFirst && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
		        // 判断是否滚动到底部
		                if(view.getLastVisiblePosition() == reviewedweibos.size() + 1) {
		                    if (reviewedweibos.size() >= mJsonFactory.getWeiboCount()) {
		    				
		    				 Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
		    			} else if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
		    				accessServer(6);
		    				adapter.notifyDataSetChanged();
		    			}
		                }  
		            
		        }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	
	
}
