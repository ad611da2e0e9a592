/*
 * Collects feedback text and an email address and submits them as request 11. Tapping the right
 * title-bar icon validates both fields, hides the keyboard and calls accessServer(11).
 * BaseActivity's task then calls getResponse on a worker thread, which sends a FeedBackRequest to
 * the feedback endpoint through mJsonFactory. The result comes back in onReceiveData, which opens
 * the settings screen and closes this one when the response is for request 11.
 */
package com.js.yingyukouyujinghua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.json.request.FeedBackRequest;
import com.dalsaza.project.json.response.BaseResponse;

import util.MyLogger;

public class FeedbackActivity extends BaseActivity implements OnClickListener{

	MyLogger logger = MyLogger.getLogger("DetailFragment");

	TextView mBarTitle;
	ImageView showLeft;
	ImageView mSubmit;
	EditText mFeedback;
	EditText mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.feedback);
		init();
	}
	private void init() {
		mBarTitle = (TextView) findViewById(R.id.fade_title_center);
		mBarTitle.setText("意见反馈");
		showLeft = (ImageView) findViewById(R.id.fade_menu_left);
		mSubmit = (ImageView) findViewById(R.id.fade_menu_right);
		mFeedback = (EditText) findViewById(R.id.user_feedback);
		mEmail = (EditText) findViewById(R.id.userfeed_email);
		// The window shrinks when the soft keyboard opens instead of being covered by it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mSubmit.setVisibility(View.VISIBLE);
		showLeft.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		logger.e( "-------->df created");
	}
	
	@Override
	protected Object getResponse(int interfaceNO) {
		Object obj=null;
		switch(interfaceNO){
		case 11:
			// Both fields are read when the background task runs, so the request carries the
			// values present at that moment.
			FeedBackRequest feedBackRequest = new FeedBackRequest(0,mFeedback.getText().toString(), mEmail.getText().toString());
			obj = mJsonFactory.getData("http://api.feedback-service.example/util/feedback", feedBackRequest, 11);
			break;
		}
		return obj;
	}

	@Override
	protected void onReceiveData(Object obj) {
		Log.e("---------------->", "onReceiveData");

		if (obj instanceof BaseResponse) {
			BaseResponse baseResponse = (BaseResponse) obj;
			if (baseResponse.getInterfaceNo() == 11) {
				Intent intent = new Intent(FeedbackActivity.this,SettingActivity.class);
				startActivity(intent);
				Toast.makeText(this, "反馈成功", 1000).show();	
				finish();
			}
		}
		// Runs for every result, including null; what code 1 matches only the default branch of
		// BaseActivity's handler, so it is just logged there.
		sendBackMessage(1, obj);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fade_menu_left:
			finish();
			break;
		case R.id.fade_menu_right:
			// Passes only when the feedback is non-empty and the email is non-empty and contains
			// '@'. Example: feedback "ok" with email "a@b" submits; with email "ab" it fails and,
			// since the feedback is non-empty, the email prompt shows.
			if(mFeedback.getText().toString().length()>0 && mEmail.getText().toString().toString().length()>0 && mEmail.getText().toString().contains("@")){
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    if (imm.isActive()) {  
			        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			    }
			    accessServer(11);
			}else{
				if(mFeedback.getText().toString().length()==0){
					Toast.makeText(this, "请输入正确内容", 1000).show();	
				}else{
					Toast.makeText(this, "请输入正确邮箱地址", 1000).show();	
				}
			}
			break;
		}
	}
	
}
