/*
 * Lets a signed-in user change the password. onClick checks the typed old password against the one
 * stored in shared preferences and checks that the two new entries match, then posts the change to
 * the server on a background thread. The thread turns the server's ErrCode into a Message whose
 * arg1 the main-thread handler maps to a toast before dismissing the progress dialog. On success
 * the thread also stores the new password under the same preferences key and finishes the
 * activity. isPhoneNumberValid is a standalone digit-pattern check.
 */
package com.js.yingyukouyujinghua;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import util.MyProgressDialog;
import util.SystemUtil;

public class XiuGMActivity extends Activity implements View.OnClickListener {
	EditText xiugaiMima1;
	EditText xiugaiMima2;
	EditText xiugaiPhone;
	Button xiugaiFinish;
	ImageView xiugaiBack ;
	private MyProgressDialog dialog;
	private String pwd_old;
	private String password_new;
	private String password_new_confirm;
	private String phoneNumber = "";
	private String password = "";
	private String password1 = "";
	/**
	 * Captured once when the activity is constructed and sent as the OSInfo form field.
	 */
	private String oSInfo = SystemUtil.OsInfo;
	private String storedPwd;
	/**
	 * Mobile number read from preferences at each submit; the background thread reads this field,
	 * so it is set before the thread starts.
	 */
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugaimima);
		init();
	}

	private void init() {
		xiugaiMima1 = (EditText) findViewById(R.id.xiugaimima_mima1);
		xiugaiMima2 = (EditText) findViewById(R.id.xiugaimima_mima2);
		xiugaiPhone = (EditText) findViewById(R.id.xiugaimima_phone);
		xiugaiFinish = (Button) findViewById(R.id.xiugaiFinish);
		xiugaiBack = (ImageView) findViewById(R.id.xiugaimima_menu_left);

		xiugaiBack.setOnClickListener(this);
		xiugaiMima1.setOnClickListener(this);
		xiugaiMima2.setOnClickListener(this);
		xiugaiPhone.setOnClickListener(this);
		xiugaiFinish.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiugaimima_menu_left:
			finish();
			break;
		case R.id.xiugaiFinish:
			// The field named xiugaiPhone is read as the old password, not a phone number.
			pwd_old  = xiugaiPhone.getText().toString() ;
			password_new =  xiugaiMima1.getText().toString();
			password_new_confirm = xiugaiMima2.getText().toString();
			
			// Missing keys read as empty strings; with no stored password, any non-empty old
			// password fails the equality check below and gets the same toast as an empty one.
			SharedPreferences sharedPreferences = getSharedPreferences("UserLoginInfo_Mobil",Context.MODE_PRIVATE); 
			storedPwd = sharedPreferences.getString("pwd", "");
			phone = sharedPreferences.getString("Mobil", "");
			
			System.out.println(phone+"======phone");
			// Checks run in order old, new, confirmation, match; the first failure shows its toast
			// and nothing is sent.
			if(pwd_old == null || pwd_old.equals("")){
				Toast.makeText(this, "原始密码格式不正确", Toast.LENGTH_LONG).show();
				
			}else if (pwd_old.equals(storedPwd)){
				
				if (password_new == null || password_new.equals("")) {
					
					Toast.makeText(this, "新密码格式不正确", Toast.LENGTH_LONG).show();
					
				}else{
					 if (password_new_confirm == null || password_new_confirm.equals("")
							 ) {
							Toast.makeText(this, "第二次密码格式不正确", Toast.LENGTH_LONG).show();
							
						}else{						
							if (password_new_confirm.equals(password_new)) {
							
								// The dialog is dismissed only by the handler, so every path of
								// the thread must end in a message whose arg1 is 0 to 3 or -1.
								dialog = MyProgressDialog.createDialog(this);
								dialog.show();
								
							new Thread(new Runnable() {
								// Stays null unless a 200 response parsed as JSON with an ErrCode,
								// which the check after the finally block relies on.
								private String errcode;
	
								@Override
								public void run() {
									HttpPost httpRequest = new HttpPost("http://m.speakapp.example/user/changePassword");
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									
									params.add(new BasicNameValuePair("Mobile", phone));
									// Sends the stored password, which equals the typed one after
									// the check above.
									params.add(new BasicNameValuePair("OldPwd", storedPwd));
									params.add(new BasicNameValuePair("NewPwd",
											password_new));
									params.add(new BasicNameValuePair("OSInfo", oSInfo));
									
									HttpClient httpclient = new DefaultHttpClient();
									try {
										// Encodes the four fields as a UTF-8 form body.
										HttpEntity httpentity = new UrlEncodedFormEntity( params, "utf-8");
										httpRequest.setEntity(httpentity);
										HttpResponse httpResponse = httpclient.execute(httpRequest);
										// Any other status skips parsing and leaves errcode null.
										if (httpResponse.getStatusLine()
												.getStatusCode() == 200) {
											String strResult = EntityUtils.toString(httpResponse.getEntity());
											Log.i("TAG", ""+strResult);
											JSONObject jObject =  null;
											try {
												jObject = new JSONObject(strResult);
												 errcode = jObject.getString("ErrCode");
												 
												 System.out.println("====errcode="+errcode);
												if (errcode.equals("0")) {
													
													// Posted before the preference write and finish; the
													// handler shows the toast later on the main thread.
													Message msg = handler.obtainMessage();
													msg.arg1 = 0;//修改成功
													handler.sendMessage(msg);
													SharedPreferences sharedPreferences = getSharedPreferences("UserLoginInfo_Mobil",
																Context.MODE_PRIVATE);
													sharedPreferences.getString("mima", "");
													SharedPreferences.Editor editor = sharedPreferences.edit();	
													// Replaces the stored password so the next change is
													// checked against the new one.
													editor.putString("pwd", password_new).commit();	
													
													finish();
													
												}else if(errcode.equals("1")){
													
													Message message = handler.obtainMessage();
													message.arg1 = 1;//手机未注册
													handler.sendMessage(message);
													
												}else if (errcode.equals("2")) {
													
													Message message = handler.obtainMessage();
													message.arg1 = 2;//手机号格式错误
													handler.sendMessage(message);
													
												}else if (errcode.equals("3")) {
													
													Message message = handler.obtainMessage();
													message.arg1 = 3;//旧密码错误
													handler.sendMessage(message);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (org.apache.http.ParseException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										// Runs on both the success and exception paths, releasing
										// the client's connections.
										httpclient.getConnectionManager().shutdown();
									}
									// Reports every outcome the branches above did not: for
									// example a non-200 status leaves errcode null, and an ErrCode
									// of "4" fails the [0-3] pattern, both giving arg1 -1.
									if (errcode == null || !errcode.matches("[0-3]")) {
										Message message = handler.obtainMessage();
										message.arg1 = -1;//修改失败
										handler.sendMessage(message);
									}
								}
							}).start();
							}else {
								Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
							}
						}
				}
			}else {
				Toast.makeText(this, "原始密码格式不正确", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}
	/**
	 * Accepts a string whose digits form groups of 3-3-5 or 3-4-4, with optional parentheses round
	 * the first group and an optional dash or space after each of the first two; for example "138
	 * 1234 5678" matches the second pattern, while the ten digits "1381234567" match neither.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false; 
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber; 
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(inputStr); 
		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		} 
		return isValid;
	}		
	/*---------------------------handler---------------------------*/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Switches on arg1, not what; 0 to 3 and -1 come from the password thread and each
			// dismisses the progress dialog, while 200 only shows a toast and other values are
			// ignored.
			switch (msg.arg1) {
			case 200:  //获取验证码成功
				Toast.makeText(MyApplication.mApplicationContext, "获取验证码成功", Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(XiuGMActivity.this, "成功", Toast.LENGTH_LONG).show();

				dialog.dismiss();
				break;
			case 1:
				Toast.makeText(XiuGMActivity.this, "手机未注册", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			case 2:
				Toast.makeText(XiuGMActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			case 3:
				Toast.makeText(XiuGMActivity.this, "旧密码错误", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			case -1:
				Toast.makeText(XiuGMActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
