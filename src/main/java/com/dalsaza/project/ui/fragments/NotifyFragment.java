/*
 * Notification list page that either shows notices passed in its arguments or requests them with
 * code 10. Replies arrive in onReceiveData, which stores the list and sends message 1 to
 * noticeHandler; the handler and the item click listener receive this fragment at construction.
 * The back press opens the user info page, while the title back button calls logoutWeibo.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.GetNoticeRequest;
import com.dalsaza.project.json.response.NotificationResponse;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.adapter.NoticeAdapter;
import com.dalsaza.project.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知界面
 */
public class NotifyFragment extends BaseFragment implements View.OnClickListener {

	TextView titleView;
	ImageView backButton;
	ListView noticeListView;
	View emptyView;
	NoticeAdapter noticeAdapter;
	Logger logger = Logger.create("DetailFragment");
	List notices = new ArrayList();
	Handler noticeHandler = new NoticeHandler(this);
    //ListView 点击监听回调
    AdapterView.OnItemClickListener itemClickListener = new NoticeItemClickListener(this);

	@Override
	public void onBackPressed() {
		// Back here always replaces the middle page with the shared UserInfoFragment, without
		// checking the sliding view.
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();// 开启Fragment事务
		transaction.replace(R.id.page_middle, UserInfoFragment.getInstance());
		transaction.commit();
	}
	
	@Override
	protected void onReceiveData(Object data) {
		Log.e("---------------->", "onReceiveData：" + data);
		// Only a NotificationResponse with a non-null list replaces notices and wakes the handler,
		// but every reply of any type still goes to postResult.
		if (data instanceof NotificationResponse) {
			NotificationResponse response = (NotificationResponse) data;
			if (response != null && response.getNoticeList() != null) {
				notices = response.getNoticeList();
				noticeHandler.sendEmptyMessage(1);
			}
		}
		postResult(data);
	}

	@Override
	protected Object buildRequest(int requestCode) {
		// Code 10 builds the notice request; any other code returns null.
		switch (requestCode) {
		case 10:
			/*获取消息通知*/
			String noticeListGetUrl = "http://api.example/ad/notice";
			GetNoticeRequest noticeRequest = new GetNoticeRequest(1);
			return jsonClient.createRequest(noticeListGetUrl,
					noticeRequest, 10);

		}
		return null;
	}
	
	@Override
	protected void onTimeout() {
		Toast.makeText(getActivity(), "没有网络！", 1000).show();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With arguments, the serialized "notice_info" list is shown at once and no request is
		// made. Without them, request 10 is sent and the empty view shows while the list is
		// hidden.
		if(getArguments()!=null){// 有传入数据时直接显示
			emptyView.setVisibility(View.GONE);
			noticeListView.setVisibility(View.VISIBLE);
			Bundle Arg = getArguments();
			notices = (List) Arg.getSerializable("notice_info");
			noticeAdapter = new NoticeAdapter(getActivity(), notices);
			noticeListView.setAdapter(noticeAdapter);
		}else{	// 请求消息通知
			requestData(10);
			emptyView.setVisibility(View.VISIBLE);
			noticeListView.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(this);
		// Item clicks go to itemClickListener in both branches.
		noticeListView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.back:// 返回按钮点击处理
			((MainActivity) getActivity()).logoutWeibo();
			break;

		default:
			break;
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notification_list, null);
		noticeListView = (ListView) view.findViewById(R.id.notice_list);
		emptyView = view.findViewById(R.id.empty);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("消息通知");
		backButton = (ImageView) view.findViewById(R.id.back);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
