/*
 * Registers a new account from a phone number, an SMS code and a password. initView routes four
 * views to onClick, which checks the input and calls getData with either the code-request URL or
 * the register URL. The style argument tells the shared response callback which of the two
 * requests it is answering. A successful code request disables the code button and starts
 * runnable, which counts recLen down once per second on handler until zero, then restores the
 * button and stops itself through a message to handler. A successful registration stores the phone
 * and password in MyApplication and finishes.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_myphone;
	private EditText et_mypwd;
	private EditText et_mycode;
	private ImageView iv_back;
	private TextView tv_agree;
	private Button btn_code;
	private Button btn_register;

	private String myphone;
	private String mycode;
	private String mypwd;

	/**
	 * Passed as style to getData and compared in onSuccess to tell a code request (0) from a
	 * registration (1).
	 */
	private final int inter_code = 0;
	private final int inter_regist = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_fragment);
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		et_myphone = (EditText) findViewById(R.id.et_register_phone);
		et_mypwd = (EditText) findViewById(R.id.et_register_password);
		et_mycode = (EditText) findViewById(R.id.et_register_yanzhengma);
		btn_code = (Button) findViewById(R.id.regist_textView_yangzheng);
		tv_agree = (TextView) findViewById(R.id.tv_xieyi);
		iv_back = (ImageView) findViewById(R.id.regist_image_finish);
		btn_register = (Button) findViewById(R.id.btn_Regist);
		iv_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_image_finish:
			finish();
			break;
		case R.id.regist_textView_yangzheng:
			myphone = et_myphone.getText().toString().trim();
			if (myphone == null || "".equals(myphone)) {
				showToast("请输入手机号");
				return;
			}
			if (!StringUtil.isPhoneNum(myphone)) {
				showToast("请输入正确的手机号");
				return;
			}

			// Code and password are null here, so getData leaves them out and sends only Mobile
			// and OSInfo.
			getData(URLS.PHONE_CODE, myphone, null, null, SystemUtil.OsInfo, inter_code);

			break;
		case R.id.tv_xieyi:
			startActivity(new Intent(this, AgreeActivity.class));
			break;
		case R.id.btn_Regist:
			myphone = et_myphone.getText().toString().trim();
			mycode = et_mycode.getText().toString().trim();
			mypwd = et_mypwd.getText().toString().trim();

			// Length is measured after trimming, so "  abc123  " counts as 6 and passes the range
			// check below.
			int pwdsize = mypwd.length();
			myphone = et_myphone.getText().toString().trim();
			if (myphone == null || "".equals(myphone)) {
				showToast("请输入手机号");
				return;
			}

			if (!StringUtil.isPhoneNum(myphone)) {
				showToast("请输入正确的手机号");
				return;
			}
			if (pwdsize < 6 || pwdsize > 16) {
				showToast("密码长度为6～16位");
				return;
			}
			if (mycode == null || mycode.equals("")) {
				showToast("请输入正确的验证码");
				return;
			}

			// Shown only for registration; every callback path a registration can reach (200, 0,
			// other codes, failure) dismisses it.
			showLoading();
			getData(URLS.PHONE_REGIST, myphone, mycode, mypwd,  SystemUtil.OsInfo,inter_regist);

			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Removes the copy of runnable that run() re-posted just before this message was
				// handled, which is what stops the countdown.
				handler.removeCallbacks(runnable);
				break;
			}
		}
	};
	/**
	 * Seconds left on the code button; run() decrements before displaying, so the first tick shows
	 * 59.
	 */
	private int recLen = 60;

	@Override
	protected void onDestroy() {
		// Cancels a pending tick so runnable stops updating the button once the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 更新获取 验证码的 按钮
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			recLen--;
			btn_code.setText(recLen+"秒");
			// At zero the button is restored and recLen reset to 60; the message sent here is
			// handled after run() returns, when the next tick is already queued, so handler
			// removes that tick.
			if (recLen == 0) {
				btn_code.setText("获取验证码");
				btn_code.setClickable(true);
				recLen = 60;
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			
			handler.postDelayed(this, 1000);
		}
	};

	public void getData(String url, String phone, String code, String pwd,String oSInfo, final int style) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("Mobile", phone);
		
		Serializable clazz = new CodeBean();
		if (code != null && !"".equals(code)) {
			params.put("Code", code);
		}
		if (pwd != null && !"".equals(pwd)) {
			params.put("Password", pwd);
			clazz = new CodeBean();
		}

		params.put("OSInfo", oSInfo);
		asyncHttp.post(url, clazz, params, new ParserObjcet(), new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				CodeBean codeBean = (CodeBean) data;
				// 200 answers both requests and style decides which one it was; 0 means
				// registration succeeded; any other code shows the server message.
				if (codeBean.getErrCode() == 200) {// 获取 验证码
					if (style == inter_code) {
						// 获取验证码成功
						showToast("获取验证码成功");
						btn_code.setClickable(false);
						// Drops any tick already queued so a repeated request does not run two
						// countdowns at once.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 1000);// 每隔 1秒执行
			
                    } else {
                    	dismissLoading();
    					showToast(codeBean.getMsg());
                    }
				} else if (codeBean.getErrCode() == 0) { // 注册
					dismissLoading();
					showToast("注册成功");
					MyApplication.setPhone(myphone);
					MyApplication.setPWD(mypwd);
					finish();
				} else {
					dismissLoading();
					showToast(codeBean.getMsg());
				}
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
			}
		});
	}
}
