/*
 * Lets the user set a new password: two fields must be non-empty, 6 to 16 characters long and
 * equal before the new value is posted to URLS.MODIFY_PWD. Both the success and failure callbacks
 * pass a message string to a Handler that shows it as a toast and hides the loading indicator, and
 * a response code of 0 also closes the screen.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsaza.project.R;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 修改密码看的类
 *
 */

public class ModifyActivity extends BaseActivity implements View.OnClickListener {

	String phone;
	private String oSInfo = SystemUtil.OsInfo;
	private EditText w_modify_pwd;
	private String password1 = "";

	private EditText w_pwd;
	private Button modify;

	private String password_new;//新密码
	private String password_new_confirm;//再次确认密码

	private ImageView Back_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugaimima);
		init();

	}

	private void init() {
		w_modify_pwd = (EditText) findViewById(R.id.new_pwd);// 新密码
		w_pwd = (EditText) findViewById(R.id.activity_et_newPwd);// 再次输入新密码
		modify = (Button) findViewById(R.id.activity_btn_modify);// 修改密码
		Back_finish = (ImageView) findViewById(R.id.activity_iv_menu_left);//返回的button
		Back_finish.setOnClickListener(this);
		modify.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_iv_menu_left:
			//返回
			finish();
			break;
		case R.id.activity_btn_modify:
			/*
			 * 判断新密码格式是否正确
			 * 长度为6~16位
			 * 
			 * 然后判断两次的密码是否相同。
			 */
			password_new = w_modify_pwd.getText().toString().trim();//新密码
			password_new_confirm = w_pwd.getText().toString().trim();//再次确认密码

			// An empty first field is rejected before the second field is looked at.
			if (password_new == null || password_new.equals("")) {
				showToast(("新密码格式不正确"));
				return;
			}
			if (password_new_confirm == null || "".equals(password_new_confirm)) {
				showToast(("第二次密码格式不正确"));

			} else {
				// Accepts 6 to 16 characters after trimming, e.g. a 5-character value is rejected
				// and a 16-character one passes; length is checked before the two values are
				// compared.
				if (password_new.length() > 5 && password_new.length() < 17) {

					if (password_new_confirm.equals(password_new)) {

						// The loading indicator shown here is hidden only by the handler once a
						// callback posts its message.
						showLoading();
						changePwd();
					} else {
						showToast("两次密码不相同");
					}
				} else {
					showToast("密码长度为6~16位");
				}

			}

			break;
		default:
			break;
		}

	}

	/**
	 * 修改密码
	 */
	private void changePwd() {

		Map<String, String> postParams = new HashMap<String, String>();
		// Only the new password is posted, under the key "passwd".
		postParams.put("passwd", password_new);

		// With no bean or parser given, the success callback parses responseStr itself as JSON and
		// reads header.code and header.msg.
		asyncHttp.post(URLS.MODIFY_PWD, null, postParams,

		null, new AsyncHttpResponseClazz() {

			@Override
			public void onSuccess(List<String> cookies, Object responseStr) {

				JSONObject childObj = JSON.parseObject(responseStr.toString()).getJSONObject("header");
				int code = childObj.getInteger("code");
				String message = childObj.getString("msg");
				// On code 0 the server's msg is replaced by a local success text; any other code
				// shows the server's msg.
				if (code == 0) {
					message = "密码修改成功";
				}

				Message msg = handler.obtainMessage();
				msg.obj = message;
				handler.sendMessage(msg);

				if (code == 0) {
					finish();
				}

			}

			@Override
			public void onFailer(List<String> cookies, String errorMsg) {

				Message msg = handler.obtainMessage();
				msg.obj = errorMsg;
				handler.sendMessage(msg);

			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String msgs = (String) msg.obj;
			showToast(msgs);
			dismissLoading();

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * umeng统计
		 */
		MobclickAgent.onPageStart("XiuGMActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * umeng统计
		 */
		MobclickAgent.onPageEnd("XiuGMActivity");
		MobclickAgent.onPause(this);

	}

}
