/*
 * Comment page for one Weibo post. The post arrives as a WeiboModel stored under "weibomodel" in
 * the arguments, and its SinaWeiboID is parsed into the id passed to every call. onStart wraps the
 * comments list in a new CommentAdapter, gives it to MyCommentListView and registers this fragment
 * for refresh and load-more callbacks; when arguments exist it loads the first batch. Results go
 * to the three listener fields, and onAttach registers the fragment as MainActivity's
 * PageListener.
 */
package com.dalsaza.project.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.config.Constants;
import com.dalsaza.project.json.response.WeiboModel;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.ui.PageListener;
import com.dalsaza.project.ui.adapter.CommentAdapter;
import com.dalsaza.project.ui.view.CommentViewListener;
import com.dalsaza.project.ui.view.MyCommentListView;
import com.dalsaza.project.util.Logger;
import com.weibo.sdk.android.a.a;
import com.weibo.sdk.android.a.f;
import com.weibo.sdk.android.net.g;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements View.OnClickListener,
		PageListener, CommentViewListener {
	MyCommentListView commentListView;
	EditText inputView;
	ImageView sendButton;
	CommentAdapter adapter;
	Activity activity;
	ImageView backButton;
	TextView titleView;
	Logger logger = Logger.getLogger("CommentFragment");
	/**
	 * Backing list for the adapter; it outlives each onStart, so comments already loaded stay when
	 * the fragment restarts.
	 */
	List comments = new ArrayList();
	private WeiboModel weiboModel;
	Handler commentHandler = new CommentHandler(this);

	public static CommentFragment newInstance(Bundle paramBundle) {
		CommentFragment fragment = new CommentFragment();
		fragment.setArguments(paramBundle);
		return fragment;
	}

	@Override
	public final void onBackPressed() {
		logger.info("----------------------------->0nBackPressed");
		android.support.v4.app.FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// popBackStack is asynchronous, and the transaction committed after it holds no
		// operations.
		fragmentManager.popBackStack();
		fragmentTransaction.commit();
	}

	g refreshListener = new RefreshCommentListener(this);
	g loadMoreListener = new LoadMoreListener(this);
	g sendListener = new SendCommentListener(this);
	
	@Override
	public final void showMiddle() {
		logger.info("----------------------------->showMiddle");
		// Called from MainActivity.showMiddlePage; clears the footer that loadMoreComments shows.
		commentListView.hideFooter();
	}
	
	@Override
	public final void refreshComments() {
		a statusesApi = new a(Constants.appKey);
		// Falls back to 0 when weiboModel is null (NullPointerException) or SinaWeiboID is not a
		// number; both are caught.
		Long id = Long.valueOf(0L);
		try {
			id = Long.parseLong(weiboModel.SinaWeiboID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusesApi.a(id.longValue(), 0L, f.ALL, refreshListener);
	}
	
	@Override
	public final void loadMoreComments() {
		// The footer stays visible until showMiddle or onStop hides it.
		commentListView.showFooter();
		a api = new a(Constants.appKey);
		Long id = Long.valueOf(0L);
		try {
			id = Long.parseLong(weiboModel.SinaWeiboID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With comments loaded, the second argument is one below the last comment's id (last id
		// 5000 gives 4999) and loadMoreListener receives the result; with none, the same call as
		// refreshComments is made.
		if (adapter.getCount() > 0) {
			logger.info("------------------------------id:"
					+ weiboModel.SinaWeiboID);
			api.a(id.longValue(),
					adapter.getComment(adapter.getCount() - 1).commentId - 1L,
					f.ALL, loadMoreListener);
		} else {
			api.a(id.longValue(), 0L, f.ALL, refreshListener);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		((TextView) this.titleView).setText("评论");
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires MainActivity as host; the last fragment attached becomes the listener
		// for showMiddlePage.
		this.activity = activity;
		((MainActivity) activity).setPageListener(this);
		logger.info("------------------------------setViewChangeListener");

		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		int id = v.getId();
		switch (id) {
		case R.id.send_button:
			// Empty input sends nothing; whitespace-only input is still sent.
			if (inputView.getText().toString().equals("")) {
				break;
			}
			String value = inputView.getText().toString();
			Long weiboId = Long.valueOf(0L);
			try {
				weiboId = Long.parseLong(weiboModel.SinaWeiboID);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike refresh and load-more, an unparsable post id stops the send instead of
				// falling back to 0.
				break;
			}
			a statusesApi = new a(Constants.appKey);
			statusesApi.a(value, weiboId.longValue(), this.sendListener);
			break;
		case R.id.back_button:
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			// Same empty-transaction pop as onBackPressed.
			fragmentManager.popBackStack();
			fragmentTransaction.commit();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View v = paramLayoutInflater.inflate(R.layout.activity_comment, null);

		commentListView = ((MyCommentListView) v
				.findViewById(R.id.comment_list));
		inputView = ((EditText) v.findViewById(R.id.comment_input));
		sendButton = ((ImageView) v.findViewById(R.id.send_button));
		sendButton.setOnClickListener(this);

		backButton = ((ImageView) v.findViewById(R.id.back_button));
		titleView = ((TextView) v.findViewById(R.id.title));

		backButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		logger.info("----------------------------->onHiddenChanged："
				+ hidden);

		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is built on each start over the same comments list.
		adapter = new CommentAdapter(activity, comments);
		commentListView.setTimedAdapter(adapter);
		commentListView.setRefreshListener(this);
		Bundle bundle = getArguments();
		// Only instances made through newInstance carry arguments; the one MainActivity adds has
		// none, so it loads nothing here.
		if (bundle != null) {
			logger.info("-------->CommentFragment start");
			weiboModel = (WeiboModel) bundle.getSerializable("weibomodel");
			loadMoreComments();
		}
	}

	@Override
	public void onStop() {

		// Hides the load footer before stopping; loadMoreComments shows it again on the next start
		// when arguments exist.
		this.commentListView.hideFooter();
		logger.info("----------------------------->onStop");
		super.onStop();
	}

}
