/*
 * Collects feedback text and contact details and sends them, with OS info, to the feedback
 * endpoint. onClick checks both fields, hides the keyboard, shows a loading indicator and calls
 * requestService. Both response callbacks dismiss the indicator and report the result by toast,
 * and the screen closes only when ErrCode is 0. The analytics calls in onResume and onPause
 * bracket the time the page is visible.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	ImageView showLeft,mSubmit;
	TextView mBarTitle;
	EditText mFeedback,mEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this has to come before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		init();
		
	}
	
	
	private void init() {
		mBarTitle=(TextView)this.findViewById(R.id.fade_title_center);
		mBarTitle.setText("意见反馈");
		
		showLeft=(ImageView)this.findViewById(R.id.fade_menu_left);
		mSubmit=(ImageView)this.findViewById(R.id.fade_menu_right);
		mFeedback=(EditText)this.findViewById(R.id.user_feedback);
		mEmail=(EditText)this.findViewById(R.id.userfeed_email);
   		
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, so the two input fields stay
		// visible.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The right-hand title icon serves as the submit button on this screen, so it is shown
		// here.
		mSubmit.setVisibility(View.VISIBLE);
		
		showLeft.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fade_menu_left:
			finish();
			break;
		case R.id.fade_menu_right:
			// The contact field is trimmed, so whitespace alone is rejected. The feedback content
			// is not trimmed, so whitespace alone passes its check.
			if(mEmail.getText().toString().trim().length()==0){
				showToast("请输入联系方式");
				break;
			}
			
			if(mFeedback.getText().toString().length()==0){
				showToast("请输入反馈内容");
				break;
			}
			InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE); 
	        // The keyboard is hidden before the loading indicator appears and the request goes
	        // out.
	        if (imm.isActive()) { 
	            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
	        }
	        showLoading();
			// Both values are sent exactly as typed, untrimmed.
			requestService(mFeedback.getText().toString(),mEmail.getText().toString());
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * 请求反馈接口
	 * @param content
	 * @param email
	 */
	private void requestService(String content,String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Content",content);
		params.put("Email", email);
		params.put("OSInfo", SystemUtil.OsInfo);
		// The three parameters are sent with a GET request, and onSuccess reads the reply as raw
		// JSON text through data.toString().
		asyncHttp.get(URLS.USER_FEEDBACK, null, params, null, new AsyncHttpResponseClazz() {
			
			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				try {
					JSONObject jsonObject = new JSONObject(data.toString());
					
					// ErrCode 0 means success. Otherwise the header message is shown only when its
					// code is non-zero and the message is non-empty. A missing "header" throws,
					// and the catch shows a failure message.
					if(jsonObject.optInt("ErrCode")==0){
						showToast("反馈成功");
						finish();
					}else {
						
						JSONObject json_head = jsonObject.getJSONObject("header");
						int code = json_head.optInt("code");
						String msg = json_head.optString("msg");
						if (0 != code
								&& !TextUtils.isEmpty(msg)) {
							showToast(msg);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("反馈失败");
				}
			}
			
			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				// Both callbacks dismiss the loading indicator first, so it is cleared on success,
				// on failure and on a JSON parse error.
				dismissLoading();
				showToast("反馈失败");
			}
		});
		
	
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackActivity");    //统计页面
		MobclickAgent.onResume(this);          //友盟统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedbackActivity"); //友盟统计时长
		MobclickAgent.onPause(this); //友盟统计时长
	}





}
