/*
 * Resets a password through phone verification: one button requests a verification code and
 * another submits the phone, code and new password. Both requests go through getData, which posts
 * the fields and parses the reply into a CodeBean. The style flag tells the callback which request
 * it is handling. A successful code request disables the code button and starts a one-second
 * countdown, in which runnable re-posts itself on handler. The handler stops the countdown when it
 * reaches zero, and onDestroy removes it. A reply with ErrCode 0 saves the phone in MyApplication
 * and closes the screen.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.entity.CodeBean;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_code, btn_complete;
	private EditText et_myphone, et_mycode, et_newpwd, et_newpwd_c;
	private ImageView iv_back;
	private String myphone, mycode, mypwd, mypwd_c;
	/**
	 * These two constants are passed to getData as style, so the shared callback can tell a code
	 * request from a reset request.
	 */
	private final int inter_code = 0;
	private final int inter_forget = 1;
	/**
	 * Seconds left before the code button is enabled again; it goes back to 60 when the countdown
	 * ends.
	 */
	private int recLen = 60;
	/**
	 * Each run subtracts one second and shows the count, for example 59秒 then 58秒. At 0 it
	 * restores the label, re-enables the button, resets to 60 and queues message 0.
	 */
	Runnable runnable=new Runnable() {

		@Override
		public void run() {
			recLen--;
			btn_code.setText(recLen + "秒");
			if (recLen == 0) {
				btn_code.setText("获取验证码");
				btn_code.setClickable(true);
				recLen = 60;
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			// This re-post still happens at zero. Message 0 is handled only after run returns, and
			// its removeCallbacks then cancels this pending post, which stops the loop.
			handler.postDelayed(this, 1000);
		}
	};
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler.removeCallbacks(runnable);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgive_pwd);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops the countdown from updating btn_code after the
		// activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void initView() {
		et_myphone = (EditText) findViewById(R.id.et_forgive_phone);
		et_newpwd = (EditText) findViewById(R.id.et_forgive_password);
		et_newpwd_c = (EditText) findViewById(R.id.et_forgive_password_two1);
		et_mycode = (EditText) findViewById(R.id.et_forgive_yanzhengma);
		btn_code = (Button) findViewById(R.id.forgive_textView_yangzheng);
		iv_back = (ImageView) findViewById(R.id.forgive_image_finish);
		btn_complete = (Button) findViewById(R.id.btn_forgive);
		iv_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgive_image_finish:
			this.finish();
			break;
		case R.id.forgive_textView_yangzheng:

			myphone = et_myphone.getText().toString().trim();
			if(myphone==null||"".equals(myphone)){
				showToast("请输入手机号");
				return;				
			}else if(!StringUtil.isPhoneNum(myphone)){
				showToast("请输入正确的手机号");
				return;
			}
			// The code and password are passed as null, so getData leaves out those keys and sends
			// only Mobile and OSInfo.
			getData(URLS.PHONE_CODE, myphone, null, null, SystemUtil.OsInfo, inter_code);
			break;
		case R.id.btn_forgive:

			myphone = et_myphone.getText().toString().trim();
			mycode = et_mycode.getText().toString().trim();
			mypwd = et_newpwd.getText().toString().trim();
			mypwd_c = et_newpwd_c.getText().toString().trim();
			// The length is measured after trimming, so the new password must be 6 to 16
			// characters without its surrounding spaces. The checks run in the order phone,
			// length, code, match, and the first one that fails only shows a toast.
			int pwdsize=mypwd.length();
			myphone = et_myphone.getText().toString().trim();
			if(myphone==null||"".equals(myphone)){
				showToast("请输入手机号");
				return;				
			}else if(!StringUtil.isPhoneNum(myphone)){
				showToast("请输入正确的手机号");
				return;
			}else if(pwdsize<6||pwdsize>16){
				showToast("密码长度为6～16位");
			}else if(mycode == null || mycode.equals("")){
				showToast("请输入正确的验证码");
			}else if(!mypwd.equals(mypwd_c)){
				showToast("两次输入的密码不相同");
			}else{				
				getData(URLS.FORGET_PWD, myphone, mycode, mypwd, SystemUtil.OsInfo, inter_forget);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 访问接口
	 * 
	 * @param url
	 * @param phone
	 * @param code
	 * @param pwd
	 * @param oSInfo
	 * @param style
	 */
	public void getData(String url, String phone, String code, String pwd, String oSInfo, final int style) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Mobile", phone);
		Serializable codeBean = new CodeBean();
		// Code and Password are added only when they are non-empty, while Mobile and OSInfo are
		// always sent.
		if (code != null && !"".equals(code))
			params.put("Code", code);
		if (pwd != null && !"".equals(pwd)) {
			params.put("Password", pwd);
			codeBean = new CodeBean();
		}
		params.put("OSInfo", oSInfo);
		asyncHttp.post(url, codeBean, params, new ParserObjcet(),
				new AsyncHttpResponseClazz() {

					@Override
					public void onSuccess(List<String> cookies, Object data) {
						CodeBean codeBean = (CodeBean) data;
						// ErrCode 200 on a code request starts the countdown; on a reset request
						// it just shows the server message.
						if (codeBean.getErrCode() == 200) {
							if (style == inter_code) {
								btn_code.setClickable(false);
								showToast("获取验证码成功");
								// Removing any pending runnable before posting keeps a second
								// success from starting another loop. Two loops would make the
								// count drop two per second.
								handler.removeCallbacks(runnable);
								handler.postDelayed(runnable,1000);
							} else {
								dismissLoading();
								showToast(codeBean.getMsg());
							}
						} else if (codeBean.getErrCode() == 0) {
							dismissLoading();
							showToast("密码修改成功");
							// The verified phone number is stored in MyApplication before the
							// screen closes.
							MyApplication.setPhone(myphone);
							finish();

						} else {
							dismissLoading();
							showToast(codeBean.getMsg());
						}
					}

					@Override
					public void onFailer(List<String> cookies, String errorMsg) {
						dismissLoading();
						showToast("网络请求失败");
					}
				});
	}
	
	
}
