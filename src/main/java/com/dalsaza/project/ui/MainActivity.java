/*
 * Main screen built on a SlidingMenu with left, center and right views. One fragment transaction
 * fills containers fragment1, fragment2 and fragment3 with LeftFragment, WelcomeFragment and
 * CommentFragment, and the back key is routed to the BaseFragment in whichever pane is open.
 * onCreate also records itself in MyApplication.currentActivity, sets the static weiboApi and
 * starts NotificationService. Pause and resume are reported to MobclickAgent, and each start runs
 * an update check.
 */
package com.dalsaza.project.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalsaza.project.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.backService.NotificationService;
import com.dalsaza.project.ui.fragments.BaseFragment;
import com.dalsaza.project.ui.fragments.CommentFragment;
import com.dalsaza.project.ui.fragments.LeftFragment;
import com.dalsaza.project.ui.fragments.WelcomeFragment;
import com.dalsaza.project.ui.view.SlidingMenu;
import com.dalsaza.project.ui.view.SlidingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.weibo.sdk.android.b.a;
import com.weibo.sdk.android.e;

public class MainActivity extends FragmentActivity {
	SlidingMenu slidingMenu;
	LeftFragment leftFragment;
	WelcomeFragment welcomeFragment;
	public static e weiboApi = null;
	public static a weiboAuthHelper = null;
	private PageListener pageListener;

	/**
	 * Only opens the left menu; no other state is changed here.
	 */
	public final void logoutWeibo() {
		slidingMenu.showLeftMenu();
	}

	public final void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Requires setPageListener to have run first, which CommentFragment.onAttach does; with a null
	 * listener the second call throws NullPointerException.
	 */
	public final void showMiddlePage() {
		slidingMenu.showRightMenu();
		pageListener.showMiddle();
	}

	public final SlidingView getSlidingView() {
		return slidingMenu.getSlidingView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// weiboAuthHelper is never set in this class, so results are forwarded only after other
		// code has assigned it.
		if (weiboAuthHelper != null) {
			weiboAuthHelper.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = this.getSupportFragmentManager();

		// Right pane open → fragment3, left pane open → fragment1, neither → fragment2. Each
		// container must hold a BaseFragment or the cast fails.
		if (slidingMenu.getSlidingView().isRightMenuOpen()) {
			BaseFragment bf = (BaseFragment) fragmentManager
					.findFragmentById(R.id.fragment3);
			bf.onBackPressed();
		} else if (slidingMenu.getSlidingView().isLeftMenuOpen()) {
			BaseFragment bf = (BaseFragment) fragmentManager
					.findFragmentById(R.id.fragment1);
			bf.onBackPressed();
		} else {

			BaseFragment bf = (BaseFragment) fragmentManager
					.findFragmentById(R.id.fragment2);
			bf.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiugongshouye);
		MyApplication.currentActivity = this;
		weiboApi = e.a("YOUR_WEIBO_APP_KEY", "http://www.sina.com");

		slidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);
		slidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.activity_mine, null));
		slidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.activity_more, null));
		slidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.activity_jiugongshouye_back, null));

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		leftFragment = LeftFragment.getInstance();
		ft.replace(R.id.fragment1, leftFragment);

		welcomeFragment = new WelcomeFragment();
		ft.replace(R.id.fragment2, welcomeFragment);

		ft.replace(R.id.fragment3, new CommentFragment());
		ft.commit();
		Intent intent = new Intent(this, NotificationService.class);
		// Calling startService again on a later onCreate does not create a second instance;
		// Android delivers another onStartCommand to the running one.
		startService(intent);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The override is empty and does not call super, so no instance state is saved, fragment state
	 * included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		UmengUpdateAgent.update(this);
	}

	static {
		System.loadLibrary("pocketsphinx_jni");
	}

}
