/*
 * Settings page that opens the feedback, recommendation and about pages, resets MainFragment's
 * paging, starts a follow call and logs out after confirmation. The host MainActivity is captured
 * in onAttach and used by click and back handling, so the fragment works only inside that
 * activity. onActivityCreated wires the listeners and sets the login label from StartupTask's
 * static flags, while onStart re-reads the follow state and version each time.
 */
package com.dalsaza.project.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.util.LoadingDialog;
import com.dalsaza.project.weibo.Constants;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private String versionName;
	TextView titleView;
	ImageView backButton;

	RelativeLayout feedbackItem;
	RelativeLayout recommendItem;
	RelativeLayout aboutItem;
	RelativeLayout versionItem;
	RelativeLayout logoutItem;
	TextView followButton;
	TextView versionView;
	TextView loginStatusView;
	RelativeLayout refreshItem;
	LoadingDialog progressDialog = null;
	static MoreFragment instance = null;
	MainActivity mainActivity;
	// 微博关注事件回调
	com.weibo.sdk.android.net.g weiboFollowListener = new WeiboFollowListener(this);

	/**
	 * Returns "" when the package lookup throws, in which case it logs first, or when it yields a
	 * null or empty name.
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0)
				return "";
		} catch (Exception e) {
			logger.debug("获取版本信息出错：" + e);
		}

		return versionName;
	}

	/**
	 * Shared instance created lazily; its arguments are set to null only on first creation.
	 */
	public static MoreFragment getInstance() {
		if (instance == null) {
			instance = new MoreFragment();
			instance.setArguments(null);
		}
		return instance;
	}

	@Override
	public void onBackPressed() {
		logger.debug("----------------------------->0nBackPressed");
		// Uses the activity captured in onAttach, and acts only while the sliding view is closed.
		if (!mainActivity.getSlidingView().isOpened()) {
			mainActivity.logoutWeibo();
		}
	}

	/**
	 * Clears every entry in the "com_weibo_sdk_android" preferences, then clears StartupTask, then
	 * posts LogoutUiTask to the UI thread, in that order.
	 */
	public final void logout() {
		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences("com_weibo_sdk_android",
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
		new StartupTask(getActivity()).clear();
		getActivity().runOnUiThread(new LogoutUiTask(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		backButton.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		logoutItem.setOnClickListener(this);
		recommendItem.setOnClickListener(this);
		followButton.setOnClickListener(this);
		refreshItem.setOnClickListener(this);

		// Only the logged-out case changes the label; otherwise it keeps the text from the layout.
		if (StartupTask.loggedIn == false) {
			loginStatusView.setText("未登陆");
		}

		logger.debug("-------->df created");
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, because any other activity makes this cast throw
		// ClassCastException.
		this.mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the feedback, recommend and about cases
		// commit it.
		FragmentTransaction transaction = mainActivity
				.getSupportFragmentManager().beginTransaction();// 开启Fragment事务
		switch (v.getId()) {
		case R.id.back:// 返回按钮点击处理
			mainActivity.logoutWeibo();
			break;

		case R.id.feedback_item:// 意见反馈点击处理
			transaction.replace(R.id.page_middle, new FeedbackFragment());
			transaction.commit();
			break;

		case R.id.recommend_item:// 应用推荐点击处理
			// RecommendFragment keeps a shared instance, so this new Bundle is used only when that
			// instance is first created.
			transaction.replace(
					R.id.page_middle,
					RecommendFragment.getInstance(new Bundle()));
			transaction.commit();
			break;

		case R.id.about_item:// 关于点击处理
			transaction.replace(R.id.page_middle, new AboatFragment());
			transaction.commit();
			break;

		case R.id.refresh_item:
			// The dialog is shown and dismissed within this same call, around resetPaging on the
			// shared MainFragment.
			progressDialog = LoadingDialog.create(getActivity());
			progressDialog.show();
			MainFragment.getInstance().resetPaging();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;

		case R.id.logout_item:
			// The confirmation dialog appears only when logged in, and both button listeners
			// receive this fragment.
			if(StartupTask.loggedIn){
			AlertDialog.Builder b = new AlertDialog.Builder(mainActivity);
			b.setPositiveButton("是", new LogoutConfirmListener(this))
					.setNegativeButton("否", new LogoutCancelListener(this))
					.create();
			b.setTitle("确定退出吗？");
			b.show();
			}else {
				Toast.makeText(mainActivity, "您还未登录!", 1000).show();
			}
			break;

		case R.id.follow_btn:

			if (!StartupTask.loggedIn) {
				// When not logged in, StartupTask.userType is compared with "email" to choose
				// which hint to show.
				if(StartupTask.userType.equals("email")){
					Toast.makeText(mainActivity, "微博登录才能管住", 1000).show();
				} else {
					Toast.makeText(mainActivity, "请先登录sina微博", 1000).show();
				}
			} else {
				// If the user already follows, nothing happens; otherwise the call gets
				// weiboFollowListener as its callback.
				if (!StartupTask.following) {
					new com.weibo.sdk.android.a.b(Constants.APP_KEY).a(
							"示例账号", weiboFollowListener);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.df_layout, null);
		titleView = (TextView) layout.findViewById(R.id.title);
		feedbackItem = (RelativeLayout) layout.findViewById(R.id.feedback_item);
		loginStatusView = (TextView) layout.findViewById(R.id.login_status);
		aboutItem = (RelativeLayout) layout.findViewById(R.id.about_item);
		versionView = (TextView) layout.findViewById(R.id.version);
		versionItem = (RelativeLayout) layout.findViewById(R.id.version_item);
		followButton = (TextView) layout.findViewById(R.id.follow_btn);
		// Applies the followed look early; onStart sets both states again on every start.
		if (StartupTask.following) {
			followButton.setBackgroundResource(R.drawable.time_bar_frame);
			followButton.setText("已关注");
		}
		recommendItem = (RelativeLayout) layout
				.findViewById(R.id.recommend_item);
		logoutItem = (RelativeLayout) layout.findViewById(R.id.logout_item);
		titleView.setText("设置");
		backButton = (ImageView) layout.findViewById(R.id.back);
		refreshItem = (RelativeLayout) layout.findViewById(R.id.refresh_item);
		return layout;
	}

	@Override
	public void onStart() {
		// Re-read on every start so that a follow made since the view was built shows here. The
		// version line is rebuilt too, so "1.2" gives "当前版本        v1.2".
		if (StartupTask.following) {
			followButton.setBackgroundResource(R.drawable.time_bar_frame);
			followButton.setText("已关注");
		} else {
			followButton.setBackgroundResource(R.drawable.button);
			followButton.setText("+关注");
		}
		versionName = getVersionName(this.getActivity());
		versionView.setText("当前版本        v" + versionName);

		super.onStart();
	}

}
