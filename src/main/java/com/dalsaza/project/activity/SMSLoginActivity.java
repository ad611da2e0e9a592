/*
 * Logs a user in with a phone number and SMS code, either as a registration step or to link a
 * third-party account. onCreate reads flags and ids from the launching Intent, sets up the views
 * and registers SMSLoginReceiver for SMS_RECEIVER. getLoginCode requests a code and, on success,
 * starts a one-second countdown driven by handler and runnable. loginByCode sends the phone and
 * code, takes the eetk value from the returned cookies, stores login state in MyApplication and
 * broadcasts success. When userData is present it then calls UserInfoRequest.updateThirdUserInfo
 * before finishing, and isNext additionally opens ModifyActivity.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.entity.SmsLoginBean;
import com.dalsaza.project.util.DecryptUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.UserInfoRequest;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends BaseActivity implements View.OnClickListener {
    private SMSLoginReceiver receiver;
	/**
	 * Used both to register the receiver and as the broadcast sent after a third-party update, so
	 * every SMSLoginActivity listening, this one included, finishes on it.
	 */
	public static final String SMS_RECEIVER = "smsloginreceiver";
	private String userData;
	/**
	 * When true the next button shows the next-step label and a successful login opens
	 * ModifyActivity before finishing.
	 */
	private boolean isNext;
	private String idServerForUser;
	/**
	 * Sent as third_type, while idServerForUser goes out as openId; both also go with userData to
	 * the third-party update.
	 */
	private String ref;
	/**
	 * Shows the registration header and makes the agreement checkbox required before login.
	 */
	private boolean isRegister;
	
	private RelativeLayout relayout_register_area;// 注册顶部显示
	private ImageView iv_back;
	private EditText w_phone;//手机号码
	private TextView w_agreement;//协议
	private Button w_next;//下一步
	private CheckBox w_ck_argement;//确定复选框 
	private TextView w_get_code;// 重新发送
	
	private TextView w_login;
	private EditText w_verification_code;//验证码
	/**
	 * Countdown seconds for the resend text; decremented before display, so the first tick reads
	 * 59.
	 */
	private int recLen = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_login);
		Intent intent = getIntent();
		userData = intent.getStringExtra("userData");
		isNext = intent.getBooleanExtra("isNext", false);
		isRegister = intent.getBooleanExtra("isRegister", false);
		ref = intent.getStringExtra("ref");
		idServerForUser = intent.getStringExtra("idServerForUser");

		initView();

		if (isNext) {
			w_next.setText("下一步");
		}
		
		if(isRegister){
			
			relayout_register_area.setVisibility(View.VISIBLE);
		}else{
			relayout_register_area.setVisibility(View.GONE);
		}
		
		receiver = new SMSLoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SMS_RECEIVER);
		// Unregistered either in onReceive or in onDestroy, whichever comes first.
		registerReceiver(receiver, intentFilter);
	}

	public void initView() {
		relayout_register_area = (RelativeLayout)findViewById(R.id.relayout_register_area);
		iv_back = (ImageView) findViewById(R.id.regist_image_finish);
		w_phone = (EditText) findViewById(R.id.w_phone);
		w_agreement = (TextView) findViewById(R.id.w_agreement);
		w_next = (Button) findViewById(R.id.w_next);
		w_ck_argement = (CheckBox) findViewById(R.id.w_ck_argement);
		w_login = (TextView) findViewById(R.id.w_login);
		w_get_code = (TextView) findViewById(R.id.w_get_code);
		w_verification_code = (EditText) findViewById(R.id.w_verification_code);
		w_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		iv_back.setOnClickListener(this);
		w_agreement.setOnClickListener(this);
		w_next.setOnClickListener(this);
		w_login.setOnClickListener(this);
		w_get_code.setOnClickListener(this);
		// 未输入手机号前禁用下一步按钮
		w_next.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
		w_next.setClickable(false);
		w_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					w_next.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
					w_next.setClickable(false);
					
				} else {
					w_next.setBackgroundResource(R.drawable.btn_subscribe_bg);
					w_next.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w_next: {
			String phone = w_phone.getText().toString();
			String code = w_verification_code.getText().toString().trim();
			if (isRegister) {
				if (!w_ck_argement.isChecked()) {
					showToast("请同意《用户协议》");
					return;
				}
			}

			// The number is sent untrimmed and must be exactly 11 characters long as typed.
			if (phone == null || "".equals(phone.trim()) || phone.length() != 11) {
				showToast("手机号码不正确");
				return;
			}

			if (TextUtils.isEmpty(code)) {
				showToast("请填写验证码!");
				return;
			}

			// Disabled while the request runs; only a server error code or a network failure
			// re-enables it.
			w_next.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
			w_next.setClickable(false);
			
			loginByCode(URLS.SMS_LOGIN, phone, code, ref, idServerForUser);
		}
			break;
		case R.id.w_login: {
			startActivity(new Intent(this, LoginActivity.class));
		}
			break;
		case R.id.regist_image_finish:
			finish();
			break;
		case R.id.w_get_code: {
			String phone = w_phone.getText().toString().trim();
			// An empty number is rejected inside getLoginCode with a toast.
			getLoginCode(URLS.LOGIN_CODE, phone);
		}
			break;
		case R.id.w_agreement:
			startActivity(new Intent(this, AgreeActivity.class));
			break;
		default:
			break;
		}
	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SMSLoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SMSLoginActivity");
		MobclickAgent.onPause(this);
	}

	private void getLoginCode(String url, final String phone) {

		if (!TextUtils.isEmpty(phone)) {
			w_get_code.setClickable(false);
			w_get_code.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
			// The phone goes out encoded as sign_code, and null is passed for both the bean and
			// the parser.
			String encodedPhone = DecryptUtil.encodeStr(phone);
			Map<String, String> params = new HashMap<String, String>();

			params.put("sign_code", encodedPhone);
			params.put("oral_ver", "1");
			params.put("client_type", "android");

			asyncHttp.get(url, null, params, null, new AsyncHttpResponseClazz() {

				@Override
				public void onSuccess(List<String> cookies, Object responseStr) {
					System.out.println("smscode=" + responseStr);
					// The countdown starts only after the request succeeds; on failure the resend
					// text is made clickable again at once.
					handler.postDelayed(runnable, 1000);// 每隔1秒执行
				}

				@Override
				public void onFailer(List<String> cookies, String errorMsg) {
					System.out.println("smscode=" + errorMsg);
					w_get_code.setClickable(true);
					w_get_code.setBackgroundResource(R.drawable.btn_subscribe_bg);
				}
			});

		} else {
			showToast("请输入手机号");
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message stops the countdown, because it removes the tick that run() has just
			// re-posted.
			handler.removeCallbacks(runnable);
		}
	};

	/**
	 * 更新获取 验证码的 按钮
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			recLen--;
			w_get_code.setText(recLen + "s后可重发");
			// At zero the text and background are restored and recLen returns to 60, and the
			// message lets handler cancel the next tick.
			if (recLen == 0) {
				w_get_code.setText("重新发送");
				w_get_code.setClickable(true);
				/**
				 * 恢复文本框背景色
				 */
				w_get_code.setBackgroundResource(R.drawable.btn_subscribe_bg);
				recLen = 60;
				Message msg = new Message();
				handler.sendMessage(msg);
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The receiver is unregistered only when still set, since onReceive already unregisters it
		// and sets it to null.
		handler.removeCallbacks(runnable);
		if (receiver != null) {

			unregisterReceiver(receiver);
		}
	}

	/**
	 * 结束Activity,手机号和验证码登录，修改用户中心信息
	 */
	private void loginByCode(String url, final String phone, final String code, String third_type, String openId) {

		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);

		// Both optional values are sent only when non-empty.
		if (!TextUtils.isEmpty(third_type)) {
			params.put("third_type", third_type);
		}

		if (!TextUtils.isEmpty(openId)) {
			params.put("openId", openId);
		}

		asyncHttp.get(url, new SmsLoginBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {

				SmsLoginBean smsLoginBean = (SmsLoginBean) data;
				if (smsLoginBean != null) {
					HeadBean header = smsLoginBean.getHeader();
					// A header code of 0 means the login succeeded; any other code shows the
					// header message and re-enables next.
					if (header.getCode() == 0) {
						if (cookies != null && cookies.size() > 0) {
							// Joining and then splitting on ";" gives single name=value pieces,
							// and the last piece containing eetk wins.
							String Cookie = TextUtils.join(";", cookies);
							String[] split = Cookie.split(";");
							String result = null;
							for (int i = 0; i < split.length; i++) {
								if (split[i].contains("eetk")) {

									result = split[i];
								}
							}
							if (result != null && !result.isEmpty()) {
								int start = result.indexOf("eetk");
								// Skips "eetk" plus one separator: "eetk=abc123" gives start 0 and
								// "abc123", and " eetk=abc" gives start 1 and "abc".
								String eetk = result.substring(start + 5, result.length());
								MyApplication.setCookies(eetk);
								// Stored globally and added to asyncHttp so later requests carry
								// the eetk cookie.
								asyncHttp.addCookie("eetk", MyApplication.getCookies());
								MyApplication.setLoginState(true);
								MyApplication.setPhone(phone);
								MyApplication.setNick_name(smsLoginBean.getNick_name());
								MyApplication.setheader_img(phone, smsLoginBean.getHeader_img());
								Intent loginIntent = new Intent();
								loginIntent.setAction("loginreceiver");
								sendBroadcast(loginIntent);
								SystemUtil.sendLoginSuccessBroadCast(SMSLoginActivity.this);

								// With third-party data the activity finishes only after the
								// update answers; without it, it finishes right away.
								if (!TextUtils.isEmpty(userData)) {
									UserInfoRequest userInfoRequest = new UserInfoRequest(baseContext);
									userInfoRequest.updateThirdUserInfo(userData, ref, idServerForUser, new AsyncHttpResponseClazz() {

										@Override
										public void onSuccess(List<String> cookies, Object data) {
											if (data != null && !TextUtils.isEmpty(data.toString())) {
												try {
													JSONObject jsonObject = new JSONObject(data.toString());
													JSONObject head = jsonObject.getJSONObject("header");
													int code = head.optInt("code");
													String msg = head.optString("msg");
													if (code == 0) {
														JSONObject data_json = jsonObject.getJSONObject("data");
														String phone = data_json.optString("Mobile");
														MyApplication.setLoginState(true);
														MyApplication.setPhone(phone);
														MyApplication.setNick_name(data_json.optString("nick_name"));
														MyApplication.setheader_img(phone, data_json.optString("header_img"));
														Intent SMSLoginIntent = new Intent();
														// This broadcast also reaches this activity's own
														// receiver, which unregisters and finishes it.
														SMSLoginIntent.setAction(SMS_RECEIVER);
														sendBroadcast(SMSLoginIntent);
														Intent loginIntent = new Intent();
														loginIntent.setAction("loginreceiver");
														sendBroadcast(loginIntent);
														SystemUtil.sendLoginSuccessBroadCast(SMSLoginActivity.this);
													
														if (isNext) {
															Intent modifyIntent = new Intent(baseContext, ModifyActivity.class);
															startActivity(modifyIntent);
														}
														finish();
													} else {
														showToast(msg);
													}
												} catch (JSONException e) {

													e.printStackTrace();
												}
											}
											Log.e("test", "UserInfoRequest onSuccess data is " + data);
										}

										@Override
										public void onFailer(List<String> cookies, String errorMsg) {

											Log.e("test", "UserInfoRequest onFailer errorMsg is " + errorMsg);
											// Login state was already saved above, so the screen
											// closes even when the third-party update fails.
											showToast(errorMsg);
											finish();
										}
									});

								} else {
									if (isNext) {
										Intent modifyIntent = new Intent(baseContext, ModifyActivity.class);
										startActivity(modifyIntent);
									}
									finish();
								}

							}
						}
					} else {
						showToast(header.getMsg());
						w_next.setBackgroundResource(R.drawable.btn_subscribe_bg);
						w_next.setClickable(true);
					}
				}
				// Runs after every outcome of a parsed or null response.
				dismissLoading();
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {

				showToast(errorMsg);
				dismissLoading();
				w_next.setBackgroundResource(R.drawable.btn_subscribe_bg);
				w_next.setClickable(true);
			}
		});

	}

	/**
	 * Closes the screen on SMS_RECEIVER, unregistering first and nulling receiver so onDestroy
	 * does not unregister it again.
	 */
	class SMSLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SMS_RECEIVER.equals(intent.getAction())) {
				unregisterReceiver(receiver);
				receiver = null;
				finish();
			}
		}
	}
}
