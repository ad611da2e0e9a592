/*
 * Signs a user in either with a phone number and password or through QQ, WeChat or Sina
 * authorization via the Umeng share API, and hands registration, password reset and SMS login to
 * SMSLoginActivity. Typing an 11-character number shows that account's avatar, trying a local file
 * first, then a remote URL, then a default image. A successful login on either path stores the
 * "eetk" cookie value, phone, nickname and avatar in MyApplication, sends the "smsloginreceiver"
 * broadcast and SystemUtil's login-success broadcast, and finishes. A receiver registered in
 * onCreate for LOGIN_RECEIVER closes this screen when that action is broadcast.
 */
package com.dalsaza.project.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.entity.LoginBean;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.LoginRequest;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_register, tv_forget;
	private EditText et_phone, et_pwd;

	private RoundImageView roundImage_header;

	private ImageView iv_back, image_login_qq, image_login_sina, image_login_wechat;
	private Button btn_login;
	private TextView w_sms_login;
	private String account_num;
	private String account_pwd;
	/**
	 * Set to null once the receiver unregisters itself, which tells onDestroy not to unregister it
	 * a second time; unregistering a receiver that is no longer registered throws
	 * IllegalArgumentException.
	 */
	private SMSLoginReceiver receiver = new SMSLoginReceiver();

	class SMSLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action_result = intent.getAction();
			if (LOGIN_RECEIVER.equals(action_result)) {
				// Unregisters before finishing, and the null assignment records that onDestroy
				// must skip its own unregisterReceiver call.
				unregisterReceiver(receiver);
				receiver = null;
				LoginActivity.this.finish();
			}
		}

	}

	/**
	 * Action string that onCreate registers the receiver for; any broadcast with this action
	 * closes the screen.
	 */
	public static final String LOGIN_RECEIVER = "loginreceiver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOGIN_RECEIVER);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Platform user id from the latest authorization: "openid" for QQ and WeChat, "uid" for Sina.
	 */
	private String idServerForUser;

	private void initView() {
		text_register = (TextView) findViewById(R.id.text_register);
		et_phone = (EditText) findViewById(R.id.et_login_email);
		et_pwd = (EditText) findViewById(R.id.et_login_password);

		roundImage_header = (RoundImageView) findViewById(R.id.roundImage_header);

		tv_forget = (TextView) findViewById(R.id.login_forgive);
		iv_back = (ImageView) findViewById(R.id.login_image_finish);
		btn_login = (Button) findViewById(R.id.btn_Longine);
		w_sms_login = (TextView) findViewById(R.id.w_sms_login);
		image_login_qq = (ImageView) findViewById(R.id.image_login_qq);
		image_login_sina = (ImageView) findViewById(R.id.image_login_sina);
		image_login_wechat = (ImageView) findViewById(R.id.image_login_wechat);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field greys out and disables the button; any text at all re-enables it,
				// and the number format is checked only later in loginByPhone.
				if (s.length() <= 0) {
					btn_login.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
					btn_login.setClickable(false);
				} else {

					btn_login.setBackgroundResource(R.drawable.btn_subscribe_bg);
					btn_login.setClickable(true);

					// The avatar lookup runs only at exactly 11 characters; typing a twelfth
					// character leaves the last picture in place rather than resetting it.
					if (s.length() == 11) {

						// Becomes true once an image source has been applied, so the three sources
						// below are tried in priority order and later ones are skipped.
						boolean isExsist = false;

						String value = MyApplication.getHeadLocalPath(s.toString().trim());

						if (!TextUtils.isEmpty(value)) {
							File file = new File(value);
							isExsist = file.exists();
							if (isExsist) {
								// Reset so that a file that exists but fails to decode or round
								// falls through to the URL lookup instead of counting as found.
								isExsist = false;
								Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
								if (bitmap != null) {
									bitmap = new ImageLoad().toRoundCorner(bitmap, ImageLoad.ANGLE.HALF);
									if (bitmap != null) {
										isExsist = true;
										roundImage_header.setImageBitmap(bitmap);
									}
								}
							}

						}

						if (!isExsist) {
							String hear_url = MyApplication.getheader_img(s.toString().trim());
							// Only values starting with "http" (which includes https) are loaded
							// remotely; anything else falls through to the default head image.
							if (!TextUtils.isEmpty(hear_url) && hear_url.startsWith("http")) {
								isExsist = true;
								new ImageLoad().loadImage(baseContext, roundImage_header, hear_url, false);
							}

						}

						if (!isExsist) {
							roundImage_header.setImageResource(R.mipmap.login_default_head);
						}

					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The button starts greyed and unclickable until onTextChanged sees text in the phone
		// field.
		btn_login.setBackgroundResource(R.drawable.bg_subscribe_gray_bg);
		btn_login.setClickable(false);

		text_register.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		w_sms_login.setOnClickListener(this);
		image_login_sina.setOnClickListener(this);
		image_login_qq.setOnClickListener(this);
		image_login_wechat.setOnClickListener(this);
		// mShareAPI must be set here before any platform click or onActivityResult uses it.
		mShareAPI = UMShareAPI.get(baseContext);
	}

	private SHARE_MEDIA currentPlatform;

	private UMShareAPI mShareAPI;
	/**
	 * Platform tag sent to the server: "qq", "weixin" or "sina"; for any other platform it keeps
	 * the previous value.
	 */
	private String ref = "";

	/**
	 * Receives the result of getPlatformInfo; on success it maps the platform to ref and
	 * idServerForUser, then asks the server whether that account is bound, passing the full
	 * profile map along for the unbound case.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();

			if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
				idServerForUser = data.get("openid");
				if (platform == SHARE_MEDIA.QQ) {
					ref = "qq";
				} else if (platform == SHARE_MEDIA.WEIXIN) {
					ref = "weixin";
					// For WeChat the avatar URL inside the forwarded map is trimmed before it
					// reaches SMSLoginActivity.
					data.put("profile_image_url", data.get("profile_image_url").trim());
				}
			} else if (platform == SHARE_MEDIA.SINA) {
				ref = "sina";
				idServerForUser = data.get("uid");
			}

			Log.e("test", "platform is " + platform);
			for (String key : data.keySet()) {
				Log.e("xxxxxx key = " + key);
			}

			LoginRequest loginRequest = new LoginRequest(baseContext);
			// ref and the id are copied into the response handler at request time, so a later
			// authorization changing the fields does not affect this response.
			loginRequest.loginThirdPartion(ref, idServerForUser, new ThirdLoginAsyncHttpResponse(data, ref, idServerForUser));

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result to UMShareAPI is what lets a QQ, WeChat or Sina authorization
		// deliver its callback to umAuthListener.
		mShareAPI.HandleQQError(this, requestCode, umAuthListener);
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_image_finish:
			finish();
			break;
		// With no break, the register case falls into the forgot-password case, so both open
		// SMSLoginActivity and the id check below picks the extra: "isRegister" or "isNext".
		case R.id.text_register: {

		}
		case R.id.login_forgive: {
			Intent intent_login = new Intent(baseContext, SMSLoginActivity.class);

			if (v.getId() == R.id.text_register) {
				intent_login.putExtra("isRegister", true);
			} else if (v.getId() == R.id.login_forgive) {
				intent_login.putExtra("isNext", true);
			}
			startActivity(intent_login);
			finish();
		}
			break;
		case R.id.btn_Longine: {
			account_num = et_phone.getText().toString().trim();
			account_pwd = et_pwd.getText().toString().trim();
			// Only emptiness is checked here; loginByPhone then validates the number format and
			// the password.
			if (account_num == null || "".equals(account_num)) {
				showToast("请输入手机号码");
			} else {
				loginByPhone();
			}
		}
			break;
		case R.id.w_sms_login:
			Intent intent = new Intent(this, SMSLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.image_login_qq:
			currentPlatform = SHARE_MEDIA.QQ;

			mShareAPI.getPlatformInfo((Activity) baseContext, currentPlatform, umAuthListener);

			break;
		case R.id.image_login_wechat:
			currentPlatform = SHARE_MEDIA.WEIXIN;
			mShareAPI.getPlatformInfo((Activity) baseContext, currentPlatform, umAuthListener);
			break;
		case R.id.image_login_sina:
			currentPlatform = SHARE_MEDIA.SINA;
			mShareAPI.getPlatformInfo((Activity) baseContext, currentPlatform, umAuthListener);
			break;

		default:
			break;
		}
	}

	private void loginByPhone() {
		// The number must pass StringUtil.isPhoneNum and the password must be non-empty; no length
		// rule applies to the password here.
		if (account_num == null || "".equals(account_num) || !StringUtil.isPhoneNum(account_num)) {
			showToast("请输入正确的手机号");
			return;
		}
		if (account_pwd == null || "".equals(account_pwd)) {
			showToast("请输入正确的密码");
		} else {

			login();

		}

	}

	/**
	 * 密码登录的接口
	 * 
	 */

	private void login() {
		// Posts UserName and Password to URLS.PHONE_LOGIN, and ParserObjcet fills a LoginBean that
		// onSuccess receives as data.
		showLoading();
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("UserName", account_num);
		postParams.put("Password", account_pwd);
		asyncHttp.post(URLS.PHONE_LOGIN, new LoginBean(), postParams, new ParserObjcet(), new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object data) {
				dismissLoading();
				LoginBean loginBean = (LoginBean) data;
				// A null bean leaves the user with only the loading dialog dismissed and no
				// message.
				if (loginBean != null) {
					if (loginBean.getErrCode() == 0) {

						if (cookies != null && cookies.size() > 0) {
							// Joining and re-splitting on ";" separates every cookie attribute;
							// the last segment containing "eetk" wins, and skipping five
							// characters from "eetk" drops the "eetk=" prefix, e.g. " eetk=abc123"
							// gives index 1, start 6, value "abc123".
							String cooks = TextUtils.join(";", cookies);

							String[] split = cooks.split(";");
							String result = null;

							for (int i = 0; i < split.length; i++) {
								if (split[i].contains("eetk")) {
									result = split[i];
								}
							}

							if (result != null && !result.isEmpty()) {
								int start = result.indexOf("eetk");
								String eetk = result.substring(start + 5, result.length());
								MyApplication.setCookies(eetk);
								android.util.Log.e("test", "----------------login get cook");
								// Registers the extracted value with asyncHttp so later requests
								// send it as the eetk cookie.
								asyncHttp.addCookie("eetk", MyApplication.getCookies());
							}
						}

						showToast("登录成功");
						MyApplication.setPhone(loginBean.getMobile());
						MyApplication.setPWD(account_pwd);
						MyApplication.setLoginState(true);
						MyApplication.setNick_name(loginBean.getNick_name());
						// The avatar URL is stored against the mobile number, which is the key the
						// 11-character lookup in onTextChanged reads back.
						MyApplication.setheader_img(loginBean.getMobile(), loginBean.getHeader_img());

						Intent SMSLoginIntent = new Intent();
						SMSLoginIntent.setAction("smsloginreceiver");
						sendBroadcast(SMSLoginIntent);
						SystemUtil.sendLoginSuccessBroadCast(LoginActivity.this);
						dismissLoading();
						finish();
					} else {
						showToast(loginBean.getMsg());
					}
				}
			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {
				dismissLoading();
				showToast(errorMsg);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * umeng统计
		 */
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * umeng统计
		 */
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);

	}

	/**
	 * Handles the server's answer to a third-party login; it holds the platform profile map, ref
	 * and id captured when the request was made, and reads header.code, header.msg and data.bind
	 * from the raw JSON response.
	 */
	class ThirdLoginAsyncHttpResponse implements AsyncHttpResponseClazz {

		Map<String, String> dataMap;
		String ref, idServerForUser;

		public ThirdLoginAsyncHttpResponse(Map<String, String> data, String ref, String idServerForUser) {
			this.dataMap = data;
			this.ref = ref;
			this.idServerForUser = idServerForUser;
		}

		@Override
		public void onSuccess(List<String> cookies, Object data) {
			if (data != null && !TextUtils.isEmpty(data.toString())) {
				try {
					JSONObject root = new JSONObject(data.toString());
					JSONObject head = root.getJSONObject("header");
					int code = head.optInt("code");
					String msg = head.optString("msg");

					if (code == 0) {

						JSONObject data_json = root.getJSONObject("data");
						int bind = data_json.optInt("bind");

						// A bind of 0 serializes the platform profile to JSON and opens
						// SMSLoginActivity with it and the platform ids; any other value logs the
						// user in directly.
						if (bind == 0) {
							String userInfo = StringUtil.mapToJson(dataMap);
							Intent intent = new Intent(baseContext, SMSLoginActivity.class);
							intent.putExtra("userData", userInfo);
							intent.putExtra("ref", ref);
							intent.putExtra("idServerForUser", idServerForUser);

							startActivity(intent);
							finish();
						} else {
							// Same eetk extraction as in password login: the last matching
							// segment, with the five-character "eetk=" prefix skipped.
							if (cookies != null && cookies.size() > 0) {
								String cooks = TextUtils.join(";", cookies);
								String[] split = cooks.split(";");
								String result = null;
								for (int i = 0; i < split.length; i++) {
									if (split[i].contains("eetk")) {
										result = split[i];
									}
								}

								if (result != null && !result.isEmpty()) {
									int start = result.indexOf("eetk");
									String eetk = result.substring(start + 5, result.length());
									MyApplication.setCookies(eetk);
									android.util.Log.e("test", "----------------login get cook");
									asyncHttp.addCookie("eetk", MyApplication.getCookies());
								}
							}

							showToast("登录成功");
							// 电话号
							MyApplication.setPhone(data_json.optString("Mobile"));

							MyApplication.setLoginState(true);

							MyApplication.setNick_name(data_json.optString("nick_name"));
							MyApplication.setheader_img(data_json.optString("Mobile"), data_json.optString("header_img"));

							Intent SMSLoginIntent = new Intent();
							SMSLoginIntent.setAction("smsloginreceiver");
							sendBroadcast(SMSLoginIntent);
							SystemUtil.sendLoginSuccessBroadCast(LoginActivity.this);
							dismissLoading();
							finish();
						}

					} else {
						showToast(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			android.util.Log.e("test", "LoginRequest onSuccess data is " + data);
		}

		@Override
		public void onFailer(List<String> cookies, String errorMsg) {
			android.util.Log.e("test", "ThirdLoginAsyncHttpResponse onFailer errorMsg is " + errorMsg);
			showToast(errorMsg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the receiver already unregistered itself and cleared the field.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
