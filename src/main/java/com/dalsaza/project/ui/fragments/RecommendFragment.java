/*
 * App recommendation page that fills its list with a code 12 request when the adapter is empty. A
 * GetAppResponse reply is pushed into appAdapter, which is refreshed, and then appHandler gets
 * message 1. One shared instance is kept from getInstance until onDestroy clears it. Both the back
 * press and the title back button return to the shared MoreFragment.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.GetAppRequest;
import com.dalsaza.project.json.response.GetAppResponse;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.adapter.AppAdapter;
import com.dalsaza.project.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐界面
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {

	TextView titleView;
	ImageView backButton;
	ListView appListView;
	View emptyView;
	AppAdapter appAdapter;
	Logger logger = Logger.create("RecommendFragment");
	List apps = new ArrayList();
	Handler appHandler = new AppHandler(this);
	//ListView 点击监听回调
	AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);
	static RecommendFragment instance = null;

	/**
	 * Arguments are applied only when a new instance is created; later calls ignore arg.
	 */
	public static RecommendFragment getInstance(Bundle arg){
		if(instance == null){
			instance = new RecommendFragment();
			instance.setArguments(arg);
		}
		return instance;
	}
	
	@Override
	public void onBackPressed() {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();// 开启Fragment事务
		MoreFragment more = MoreFragment.getInstance();
		// 0 means no enter animation; the page leaving uses left_out.
		transaction.setCustomAnimations(0, R.anim.left_out);
		transaction.replace(R.id.page_middle, more);
		transaction.commit();
		((MainActivity) getActivity()).showMiddlePage();
	}

	@Override
	protected void onReceiveData(Object data) {
		// Uses appAdapter, which onActivityCreated creates; every reply of any type goes to
		// postResult.
		if (data instanceof GetAppResponse) {
			GetAppResponse response = (GetAppResponse) data;
			if (response != null && response.getAppList() != null) {
				List appList = response.getAppList();
				appAdapter.setApps(appList);
				appAdapter.notifyDataSetChanged();
				appHandler.sendEmptyMessage(1);
			}
		}
		postResult(data);
	}

	@Override
	protected Object buildRequest(int requestCode) {
		switch (requestCode) {
		case 12:
			/* 获取应用推荐 */
			String appListUrl = "http://api.example/ad/app";
			GetAppRequest appRequest = new GetAppRequest(1);
			return jsonClient.createRequest(appListUrl, appRequest, 12);

		}
		return null;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		backButton.setOnClickListener(this);
		// A fresh adapter is built on each activity creation. A count of zero sends request 12;
		// otherwise the empty view is hidden and the list shown.
		appAdapter = new AppAdapter(getActivity(), apps);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(itemClickListener);
		if (appAdapter.getCount() == 0) {// 列表为空时请求应用列表
			requestData(12);
		} else {// 已有数据时直接显示
			emptyView.setVisibility(View.GONE);
			appListView.setVisibility(View.VISIBLE);
		}
		// Tapping the empty view sends request 12 again.
		emptyView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.empty:// 空视图点击时重新请求应用列表
			requestData(12);
			break;

		case R.id.back:// 返回按钮点击处理
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();// 开启Fragment事务
			MoreFragment more = MoreFragment.getInstance();
			transaction.setCustomAnimations(0, R.anim.left_out);
			transaction.replace(R.id.page_middle, more);
			transaction.commit();
			((MainActivity) getActivity()).showMiddlePage();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_list, null);
		appListView = (ListView) view.findViewById(R.id.app_list);
		emptyView = view.findViewById(R.id.empty);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("应用推荐");
		backButton = (ImageView) view.findViewById(R.id.back);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance only if it is this fragment, so the next getInstance builds a
		// new one.
		if (instance == this) {
			instance = null;
		}
	}

}
