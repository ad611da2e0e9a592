/*
 * Feedback form with a content field and a contact field. Submit needs both fields non-empty; it
 * then hides the soft keyboard and calls requestData(11). buildRequest(11) wraps both texts in a
 * FeedBackRequest and posts it with jsonClient. onReceiveData shows a success toast when the
 * response's interface number is 11, then passes the data on through postResult. The back key and
 * the back button both return fragment2 to MoreFragment and call showMiddlePage.
 */
package com.dalsaza.project.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.FeedBackRequest;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.util.Logger;

/**
 * 意见反馈
 * 
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
	ImageView backButton;
	ImageView submitButton;
	TextView titleView;
	EditText contentInput;
	EditText contactInput;
	Logger logger = Logger.getLogger("DetailFragment");

	@Override
	public final void onBackPressed() {
		logger.info("----------------------------->0nBackPressed");
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		MoreFragment moreFragment = MoreFragment.getInstance();
		fragmentTransaction.setCustomAnimations(0, R.anim.left_in);
		fragmentTransaction.replace(R.id.fragment2, moreFragment);

		fragmentTransaction.commit();
		((MainActivity) getActivity()).showMiddlePage();
	}

	@Override
	protected final void onReceiveData(Object data) {
		Log.e("---------------->", "onReceiveData");
		// The instanceof test guards the cast; postResult runs for any data, including
		// non-matching or null responses.
		if (data instanceof BaseResponse
				&& ((BaseResponse) data).getInterfaceNo() == 11) {
			Toast.makeText(this.getActivity(), "反馈成功", 1000).show();
		}
		postResult(data);
	}

	@Override
	protected final Object buildRequest(int stateCode) {
		Object result = null;
		switch (stateCode) {
		case 11:
			FeedBackRequest request = new FeedBackRequest(0,
					this.contentInput.getText().toString(), contactInput
							.getText().toString());
			// jsonClient is assigned in BaseFragment.onActivityCreated, so this requires the
			// activity to have been created.
			result = this.jsonClient.post(
					"http://api.app.example/util/feedback", request, 11);
			break;
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs first so jsonClient is set before the rest of this method; ADJUST_RESIZE
		// resizes the window when the keyboard opens, unlike CommentFragment's ADJUST_PAN.
		super.onActivityCreated(savedInstanceState);
		this.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		submitButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		this.logger.info("-------->df created");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Matches the id backButton is looked up by in onCreateView.
		case 2131427358: 
			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			MoreFragment moreFragment = MoreFragment.getInstance();
			fragmentTransaction.setCustomAnimations(0, R.anim.left_in);
			fragmentTransaction.replace(R.id.fragment2, moreFragment);
			fragmentTransaction.commit();
			((MainActivity) getActivity()).showMiddlePage();
			break;
		// Matches the id submitButton is looked up by in onCreateView.
		case 2131427360:
			// Lengths are tested without trimming, so a field holding only spaces passes.
			if (this.contentInput.getText().toString().length() > 0
					&& contactInput.getText().toString().toString().length() > 0) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
				// 11 is the code buildRequest handles and the interface number onReceiveData
				// checks.
				requestData(11);
			} else {
				Toast.makeText(getActivity(), "请输入内容", 1000).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_feedback, null);
		// These numeric ids must stay equal to the case labels in onClick, since both refer to the
		// same views.
		titleView = ((TextView) view.findViewById(2131427359));
		titleView.setText("意见反馈");
		backButton = ((ImageView) view.findViewById(2131427358));
		submitButton = ((ImageView) view.findViewById(2131427360));
		contentInput = ((EditText) view.findViewById(R.id.content_input));
		contactInput = ((EditText) view.findViewById(R.id.input_contact));
		return view;
	}
}
