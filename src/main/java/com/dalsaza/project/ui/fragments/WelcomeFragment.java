/*
 * Acts as the launch screen. onStart reads the "first_time" flag from the "use_state" preferences;
 * it opens NewActivity when the flag is true, or missing, and otherwise posts a DelayedStartTask
 * on the handler after 1000 ms. A timeout shows a network-settings toast and finishes the
 * activity. The back key only logs.
 */
package com.dalsaza.project.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.ui.NewActivity;

public class WelcomeFragment extends BaseFragment {
	// 切换到主页面并加入返回栈
	static void showMainFragment(WelcomeFragment fragment) {
		FragmentTransaction transaction = fragment.getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_fragment, MainFragment.getInstance());
		transaction.addToBackStack("main");
		transaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View welcomeView = inflater.inflate(R.layout.new_fragment, null);

		return welcomeView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Finishes the host activity before calling the base timeout handling.
	 */
	@Override
	protected final void onTimeout() {
		Toast.makeText(getActivity(), "请设置网络", Toast.LENGTH_LONG).show();
		getActivity().finish();
		super.onTimeout();

	}

	@Override
	public void onStart() {
		Log.e("---------------->WelcomeFragment:", "onStart");
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("use_state", Context.MODE_PRIVATE);
		// The default of true treats a missing key as a first launch; this code only reads the
		// flag and never writes it.
		if (sharedPreferences.getBoolean("first_time", true)) {
			Intent intent = new Intent(getActivity(), NewActivity.class);
			startActivity(intent);
		} else {

			handler.postDelayed(new DelayedStartTask(this), 1000);
		}
		super.onStart();

	}

	/**
	 * Overridden so that back on this screen only writes a log line and navigates nowhere.
	 */
	@Override
	public final void onBackPressed() {
		logger.log("----------------------------->0nBackPressed");
	}

}
