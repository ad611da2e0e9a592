/*
 * Runs one screen that switches between login, phone registration and password-recovery panels by
 * changing the visibility of three layouts. Each submit button checks its input on the UI thread,
 * then starts a worker thread that posts a UTF-8 form to an HTTP endpoint and reads the ErrCode
 * field of the JSON reply. The worker reports back by sending a Message whose arg1 tells the
 * main-thread handler which toast to show or which panel to switch to. A successful email, phone
 * or Weibo login stores account data and a login-type number in shared preferences, updates
 * UserState, sends a "BroadcastReceiver" intent and finishes. Verification-code requests share
 * recLen and flag_thread with a one-second countdown runnable that relabels whichever code button
 * started it.
 */
package com.js.yingyukouyujinghua;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.MyApplication;
import com.UserState;
import com.dalsaza.project.R;
import com.dalsaza.project.json.response.LocalLoginResponse;

import entity.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import util.NetworkUtil;
import util.SystemUtil;

/**
 * Acts as its own click listener for every button and as the ShareSDK callback for Weibo login, so
 * onClick and onComplete both run on this same instance.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{
	ImageView user_image;
	ImageView imageWeibo,quxiao1,quxiao2,quxiao3;
	EditText mLphone,mLPassword;//邮箱和密码登录
	EditText Rphone,Rpwd,Ryanzm_et;//手机注册
	private EditText Cyanzm_et;
	EditText Cphone,Cpwd,Cpwd2;//手机找回密码
	Button mBtnLogin,BtnRegist,BtnForgive; //用来登录注册找回密码
	TextView Cyanzm,mBtnRegister,mBtnxieyi,mBtnForgive,mBtnTitle;//用来提示
	Button Ryanzm;//发送验证码
	private Button bt_Cyanzm;
	/**
	 * Shared by the registration and password-recovery flows: both code buttons overwrite
	 * RphoneNumber, and the worker thread reads the field when it builds its request.
	 */
	private String RphoneNumber = "";//注册手机号码/找回密码手机号
	private String Rpassword="";//注册  密码/找回密码
	private String RyanzmNumber = "";//注册的验证码   
	
	/**
	 * Filled from the recovery panel only when its submit button is pressed, then read by the
	 * worker thread that posts the password change.
	 */
	String twoCphone,twoYanzm,twoCpwd,twoCpwd2;//第二次找回密码提交数据
	/**
	 * Replaced each time the email login, phone login or registration flow starts a request; it is
	 * dismissed from a worker thread or from the handler.
	 */
	MyProgressDialog dialog = null;
	String eMail,pass;
	/**
	 * Copied once when the activity is constructed and sent as the OSInfo form field with every
	 * request this screen makes.
	 */
	private String oSInfo = SystemUtil.OsInfo;
	long time_first;
	long time_last;
     
	/**
	 * These fields are static, so they always point at the preferences and layouts of the most
	 * recently initialised instance.
	 */
	private static SharedPreferences sharedPreferences;
	private static LinearLayout loginLayout;
	private static LinearLayout registerLayout;
	private static LinearLayout forgetLayout;
	//发送验证码错误码
	private String YanZMerrcode;
	
	//登录错误码
	private String DengLMerrcode;
	
	//注册错误码
	private String ZhuCMerrcode;
	
	/**
	 * Application context taken at construction; the worker threads use it for the connectivity
	 * lookup, so no request holds the activity itself.
	 */
	Context context = MyApplication.mApplicationContext.getApplicationContext();	
	/**
	 * Set only through getInstance, which creates it with new rather than through the system.
	 */
	private static LoginActivity loginActivity;
	static Bundle mybundle = null;
	/**
	 * The external storage directory path with ".jpg" appended as text, so the file sits beside
	 * that directory rather than inside it, for example /sdcard becomes /sdcard.jpg.
	 */
	private static final String path = Environment.getExternalStorageDirectory()+".jpg";
	private static final File bitmapPath = new File(path);
	LocalLoginResponse localLoginResponse;
	/**
	 * Used both as the intent action the receiver listens for and as the int extra key that
	 * MyBroadcast reads.
	 */
	private final static String THREAD_BROADCAST="Thread_broadcast";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_regist);
		// filter and broadcast are field initialisers, so they already exist by the time onCreate
		// runs even though they are declared further down; the registration is undone in
		// onDestroy.
		filter.addAction(THREAD_BROADCAST);//创建意图监听器
		registerReceiver(broadcast, filter);
		// Views are bound only after the layout is set, because findViewById searches the content
		// view.
		init();
	}
	/**
	 * Thread policy logs every detected violation, while the VM policy logs and then kills the
	 * process when an SQLite object or a closeable leaks.
	 */
	private void initStrictMode(){
     
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
	    .detectDiskReads()  
	    .detectDiskWrites()  
	    .detectAll()  
	    .penaltyLog()  
	    .build());  
	  StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
	    .detectLeakedSqlLiteObjects()  
	    .detectLeakedClosableObjects()  
	    .penaltyLog()  
	    .penaltyDeath()  
	    .build());   
}
	@Override
	protected void onStart() {
         super.onStart();
	}
	
	/**
	 * Returns the same static instance on every call and overwrites mybundle each time, so only
	 * the most recent bundle is kept.
	 */
	public static LoginActivity getInstance(Bundle mbundle){
		if(loginActivity == null){
			loginActivity = new LoginActivity();
		}
		mybundle = mbundle;
		return loginActivity;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed to the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up every field and routes all clicks to onClick; the panels start in whatever
	 * visibility the layout gives them.
	 */
	private void init() {
		user_image=(ImageView) findViewById(R.id.user_image);
		imageWeibo = (ImageView) findViewById(R.id.regist_imageview);
		quxiao1=(ImageView) findViewById(R.id.login_image_finish);
		quxiao2=(ImageView) findViewById(R.id.regist_image_finish);
		quxiao3=(ImageView) findViewById(R.id.forgive_image_finish);

		mLphone = (EditText) findViewById(R.id.et_login_email);
		mLPassword = (EditText) findViewById(R.id.et_login_password);
		Rphone=(EditText) findViewById(R.id.et_register_phone);
		Rpwd=(EditText) findViewById(R.id.et_register_password);
		Ryanzm_et=(EditText) findViewById(R.id.et_register_yanzhengma);
		Cyanzm_et=(EditText) findViewById(R.id.et_forgive_yanzhengma);
		Cphone=(EditText) findViewById(R.id.et_forgive_phone);
		Cpwd=(EditText) findViewById(R.id.et_forgive_password);
		Cpwd2=(EditText) findViewById(R.id.et_forgive_password_two1);
		
		mBtnLogin = (Button) findViewById(R.id.btn_Longine);
		BtnRegist=(Button) findViewById(R.id.btn_Regist);
		BtnForgive=(Button) findViewById(R.id.btn_forgive);
		mBtnRegister =(TextView)findViewById(R.id.longin_regist); 
		mBtnxieyi =(TextView)findViewById(R.id.tv_xieyi); 
		mBtnxieyi.setOnClickListener(this);
		mBtnForgive=(TextView)findViewById(R.id.login_forgive);
		Ryanzm = (Button) findViewById(R.id.regist_textView_yangzheng);
		bt_Cyanzm=(Button) findViewById(R.id.forgive_textView_yangzheng);
		loginLayout=(LinearLayout) findViewById(R.id.My_Login);
		registerLayout=(LinearLayout) findViewById(R.id.My_Regist);
		forgetLayout=(LinearLayout) findViewById(R.id.My_forgive);
		
		mBtnRegister.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		imageWeibo.setOnClickListener(this);
		mBtnForgive.setOnClickListener(this);
		quxiao1.setOnClickListener(this);
		quxiao2.setOnClickListener(this);
		quxiao3.setOnClickListener(this);
		Ryanzm.setOnClickListener(this);
		bt_Cyanzm.setOnClickListener(this);
		BtnRegist.setOnClickListener(this);
		BtnForgive.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; the three panel layouts are swapped by setting one VISIBLE
		// and the others INVISIBLE, so they keep their layout space.
		switch (v.getId()) {
		case R.id.login_image_finish:
			finish();
			break;
		case R.id.longin_regist://手机注册按钮
			loginLayout.setVisibility(View.INVISIBLE);
			registerLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.login_forgive://找回密码按钮
			loginLayout.setVisibility(View.INVISIBLE);
			registerLayout.setVisibility(View.INVISIBLE);
			forgetLayout.setVisibility(View.VISIBLE);
			break;
		// Routes by the text: anything containing "@" takes the email login, an 11-digit number
		// accepted by isPhoneNum takes the phone login, and anything else, including empty text,
		// gets the invalid-phone toast.
		case R.id.btn_Longine:
			eMail = mLphone.getText().toString();
			pass = mLPassword.getText().toString();
              
			/******** 用户名和邮箱登录 *********/
				if (eMail.contains("@")) {
					// This branch is only reached when the text contains "@", so the test passes
					// for every such input and control goes on to the request with the password as
					// typed.
					if (eMail==null||eMail.equals("")||(!eMail.contains("@"))||mLPassword==null) {
						Toast.makeText(context, "您的输入不合规范", 3000).show();
						return;
					}else{

						// Dims the button and removes its listener so repeated taps do nothing;
						// handler cases 21 and 22 restore alpha 255 and the listener.
						mBtnLogin.getBackground().setAlpha(100);
						mBtnLogin.setOnClickListener(null);
						dialog = MyProgressDialog.createDialog(LoginActivity.this);
						dialog.show();
						Log.i("本地登录", "。。。。。"+eMail);
						// The network call runs off the UI thread, and every result goes back
						// through handler messages rather than touching views directly.
						new Thread(new Runnable() {
							public void run() {
								String path = "http://api.app.example/user/maillogin";
								HttpPost httpRequest = new
										HttpPost(path);
								List<NameValuePair> params = 
										new ArrayList<NameValuePair>();
								
								params.add(new BasicNameValuePair("Email", eMail));
								params.add(new BasicNameValuePair("Password", pass));
								params.add(new BasicNameValuePair("OSInfo", oSInfo));
								


								// Each failure path below posts arg1 22, the shared
								// network-failure case, except the encoding error, which is only
								// logged.
								try{
									//设置参数
									HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
									//添加参数
									httpRequest.setEntity(httpentity);
									HttpClient httpclient = new DefaultHttpClient(); 
									//查看手机的网络连接状态
									ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
									NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
									// With no active network it posts the failure message but does
									// not return, so execute is still attempted and may post a
									// second 22 through the IOException path.
									if (mNetworkInfo == null) {
										
										Message msg1 = handler.obtainMessage();
										msg1.arg1 = 22 ;
										handler.sendMessage(msg1);
										
									}


									//发送请求并等待响应


									HttpResponse httpResponse= httpclient.execute(httpRequest);
									//判断是否请求成功
									if(
											httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ //返回值
										// Only an HTTP 200 reply is parsed; any other status posts
										// nothing, so the progress dialog and the dimmed button
										// keep their state.
										HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
										//当前的返回值是JSON格式的
										String strResult = EntityUtils.toString(entity);
										Log.i("TAG", strResult+"");


										try {
											JSONObject jsonObject=new JSONObject(strResult);

												// getString throws JSONException when ErrCode is
												// missing, which lands in the catch below and posts
												// 22.
												if(jsonObject.getString("ErrCode").equals("0")){ //返回值
													

													Message msg1 = handler.obtainMessage();
													msg1.arg1 = 20 ;
													handler.sendMessage(msg1);

													// getSharedPreferences is called from the worker
													// thread; later reads elsewhere rely on these keys.
													sharedPreferences=getSharedPreferences("UserLoginInfo_Email", MODE_PRIVATE);
													Editor editor=sharedPreferences.edit();
													
													// Every put is followed by commit on the same
													// Editor, so each commit writes all values added so
													// far; a missing UserID, WeiboID, IsValid or IsVip
													// field throws partway through and leaves the
													// earlier keys written.
													editor.putString("pwd", pass).commit();	
													editor.putString("UserID", jsonObject.getString("UserID")).commit();
													editor.putString("phone", eMail).commit();
													editor.putString("WeiboID", jsonObject.getString("WeiboID")).commit();
													editor.putString("IsValid", jsonObject.getString("IsValid")).commit();
													editor.putString("IsVip", jsonObject.getString("IsVip")).commit();
													Log.i("aaaa", "jfdfdfd");
													// SHOUJIHAO_LOGIN records the login type: 1 here for
													// email, 2 for phone login and 3 for Weibo in
													// onComplete.
													UserState.ISLOGEDIN=true;
													UserState.SHOUJIHAO_LOGIN=1;
													
													// The login flag and type are also stored in
													// "User_state" so they can be restored after the
													// static UserState values are lost.
													sharedPreferences=getSharedPreferences("User_state", Context.MODE_PRIVATE);
													sharedPreferences.edit().putBoolean("state",UserState.ISLOGEDIN).commit();	
													sharedPreferences.edit().putInt("user_name", UserState.SHOUJIHAO_LOGIN).commit();
													// The action string is the literal
													// "BroadcastReceiver" with int extra Broadcast = 0;
													// MyBroadcast here does not receive it, because it
													// listens only for THREAD_BROADCAST.
													Intent i2 = new Intent();
													i2.setAction("BroadcastReceiver");
													i2.putExtra("Broadcast", 0);
													Log.i("tag", ".....");
													sendBroadcast(i2);
													
													
													// finish is called from the worker thread right
													// after the success message is queued, so the toast
													// uses the application context.
													finish();
													

												}else{
													// Dismisses the dialog here before sending 21,
													// because case 21 only restores the button.
													dialog.dismiss();	
													Message message1=handler.obtainMessage();
													message1.arg1=21;
													handler.sendMessage(message1);
													
												}

											} catch (JSONException e) {
												e.printStackTrace();
												Message msg1 = handler.obtainMessage();
												msg1.arg1 = 22 ;
												handler.sendMessage(msg1);
											}  
										}

									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
										Message msg1 = handler.obtainMessage();
										msg1.arg1 = 22 ;
										handler.sendMessage(msg1);
									} catch (IOException e) {
										e.printStackTrace();
										Message msg1 = handler.obtainMessage();
										msg1.arg1 = 22 ;
										handler.sendMessage(msg1);
									}


								}
							}).start();

					
					
				}
			}

				/*********************手机用户名登录*****************/
				else if((!TextUtils.isEmpty(eMail))&&isPhoneNum(eMail)){ 
					// Only emptiness is checked for the password; the button is not dimmed in this
					// branch, so the failure cases leave it clickable.
					if(pass!=null&&!pass.equals("")){
						dialog = MyProgressDialog.createDialog(LoginActivity.this);
						dialog.show();
						// Start time of the phone login request; time_last is not set anywhere in
						// this class.
						time_first= System.currentTimeMillis();
						new Thread(new Runnable() {
							private int str;
							public void run() {
								String path = "http://m.app.example/user/loginMobile";
								HttpPost httpRequest = new
										HttpPost(path);
								List<NameValuePair> params = 
										new ArrayList<NameValuePair>();
								
								// The phone number goes in the UserName field, unlike the email
								// flow, which uses Email.
								params.add(new BasicNameValuePair("UserName", eMail));
								
								params.add(new BasicNameValuePair("Password", pass));
								params.add(new BasicNameValuePair("OSInfo", oSInfo));

								try{
									//设置参数
									HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
									//添加参数
									httpRequest.setEntity(httpentity);
									//查看手机的网络连接状态
									ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
									NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
									if (mNetworkInfo == null) {
										
										Message msg1 = handler.obtainMessage();
										msg1.arg1 = 22 ;
										handler.sendMessage(msg1);
										
									}
									// The client is created after the connectivity check, but the
									// request still goes out when no network is reported.
									HttpClient httpclient = new DefaultHttpClient(); 

									//发送请求并等待响应

									HttpResponse httpResponse= httpclient.execute(httpRequest);
									//判断是否请求成功
									if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { //返回值
										HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
										//当前的返回值是JSON格式的
										String strResult = EntityUtils.toString(entity);
										Log.i("TAG", strResult+"");
										try {

											JSONObject jsonObject=new JSONObject(strResult);


											// Stored in a field, so it can be read after the
											// thread ends; only "0" and "1" are handled, and any
											// other code posts nothing and leaves the dialog
											// showing.
											DengLMerrcode=jsonObject.getString("ErrCode");
											if (DengLMerrcode.equals("0")) {
											
												Message msg1 = handler.obtainMessage();
												msg1.arg1 = 10 ;
												handler.sendMessage(msg1);
												
												// Phone logins use their own preferences file,
												// separate from the email one, and also copy the
												// Msg, Email and Mobile fields from the reply.
												sharedPreferences=getSharedPreferences("UserLoginInfo_Mobil", MODE_PRIVATE);
												Editor editor=sharedPreferences.edit();
												
												editor.putString("Mobil", eMail).commit();
												editor.putString("pwd", pass).commit();
												editor.putString("Msg", jsonObject.getString("Msg")).commit();
												editor.putString("UserID", jsonObject.getString("UserID")).commit();
												editor.putString("Email", jsonObject.getString("Email")).commit();
												editor.putString("WeiboID", jsonObject.getString("WeiboID")).commit();
												editor.putString("Mobile", jsonObject.getString("Mobile")).commit();
												editor.putString("pwd", pass).commit();
												editor.putString("IsValid", jsonObject.getString("IsValid")).commit();
												editor.putString("IsVip", jsonObject.getString("IsVip")).commit();
												
												UserState.ISLOGEDIN=true;
												UserState.SHOUJIHAO_LOGIN=2;
												
												sharedPreferences=getSharedPreferences("User_state", Context.MODE_PRIVATE);
												sharedPreferences.edit().putBoolean("state",UserState.ISLOGEDIN).commit();	
												sharedPreferences.edit().putInt("user_name", UserState.SHOUJIHAO_LOGIN).commit();
												Intent i1 = new Intent();
												i1.setAction("BroadcastReceiver");
												i1.putExtra("Broadcast", 0);
												Log.i("tag", ".....");
												sendBroadcast(i1);
												finish();
											}else if(DengLMerrcode.equals("1")){
											
												// Unlike the email failure path, the dialog is
												// dismissed after the message is sent, still from
												// the worker thread.
												Message message1=handler.obtainMessage();
												message1.arg1=11;
												handler.sendMessage(message1);
												Log.i("aadd", "dfdfdfd");
												dialog.dismiss();
											}

										} catch (JSONException e) {
											e.printStackTrace();
											
											Message msg1 = handler.obtainMessage();
											msg1.arg1 = 22 ;
											handler.sendMessage(msg1);
										}
									}

								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
									Message msg1 = handler.obtainMessage();
									msg1.arg1 = 22 ;
									handler.sendMessage(msg1);
								} catch (IOException e) {
									e.printStackTrace();
									Message msg1 = handler.obtainMessage();
									msg1.arg1 = 22 ;
									handler.sendMessage(msg1);
								}

							}
						}).start();




					}else{
						Toast.makeText(LoginActivity.this, "密码输入不正确", Toast.LENGTH_LONG).show();

					}
				}else {
				Toast.makeText(LoginActivity.this, "手机号输入不正确", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.regist_imageview://微博登录
			 // showUser(null) asks the SDK for the authorised user's own profile, and the result
			 // arrives in onComplete on this activity.
			 Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				weibo.setPlatformActionListener(this); // 设置分享事件回调
				// false leaves single sign-on off for this button, while authorize turns it on.
				weibo.SSOSetting(false);
				weibo.showUser(null);
				// The activity finishes as soon as the SDK request is issued, before onComplete is
				// called.
				finish();
			
			break;
		case R.id.forgive_image_finish:
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.INVISIBLE);
			forgetLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.forgive_textView_yangzheng:
			
			// The recovery code request reuses RphoneNumber, so a registration code request that
			// runs at the same time can overwrite the number this thread sends.
			RphoneNumber = Cphone.getText().toString();
			if(RphoneNumber!=null&&!RphoneNumber.equals("")&&isPhoneNum(RphoneNumber)){
				 
				// No progress dialog is shown for code requests; the outcome appears as a toast or
				// the countdown.
				new Thread(new Runnable() {
					public void run() {

						String path = "http://m.app.example/user/getMobileCode";
						HttpPost httpRequest = new
								HttpPost(path);

						List<NameValuePair> params = 
								new ArrayList<NameValuePair>();

						params.add(new BasicNameValuePair("Mobile", RphoneNumber));
						params.add(new BasicNameValuePair("OSInfo", oSInfo));
						

						try{

							//设置参数
							HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
							//添加参数
							httpRequest.setEntity(httpentity);
							HttpClient httpclient = new DefaultHttpClient(); 
							//查看手机的网络连接状态
							ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
							NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
							if (mNetworkInfo == null) {
								
								Message msg1 = handler.obtainMessage();
								msg1.arg1 = 22 ;
								handler.sendMessage(msg1);
								
							}
							//发送请求并等待响应

							HttpResponse httpResponse= httpclient.execute(httpRequest);
							//判断是否请求成功
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { //返回值
								HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
								//当前的返回值是JSON格式的
								String strResult = EntityUtils.toString(entity);
								Log.i("TAG", strResult+"");
								try {

									JSONObject jsonObject=new JSONObject(strResult);

									// The code request uses ErrCode values "200", "918", "916" and
									// "915", a different set from the login and registration "0"
									// to "3".
									YanZMerrcode=jsonObject.getString("ErrCode");
									Log.i("tag", YanZMerrcode);
									// Set before the reply code is checked, so the countdown
									// runnable knows to relabel the recovery button (2) and not
									// the registration button (1).
									flag_thread=2;
									if(YanZMerrcode.equals("200")){
										
										// Changed from the worker thread; the button stays
										// unclickable until the countdown reaches 0 and turns it
										// back on.
										bt_Cyanzm.setClickable(false);
										// handler was created on the main thread, so runnable runs
										// there about one second later and keeps reposting itself
										// every second.
										handler.postDelayed(runnable, 1000); // 开始Timer倒计时
									}else if(YanZMerrcode.equals("918")){
										
										// Uses a new Message with the reply code itself as arg1,
										// so the handler cases 918, 916 and 915 match these server
										// codes directly.
										Message msgMessage=new Message();
										msgMessage.arg1=918;
										handler.sendMessage(msgMessage);
										
									}else if(YanZMerrcode.equals("916")){
										
										Message msgMessage=new Message();
										msgMessage.arg1=916;
										handler.sendMessage(msgMessage);
									}else if(YanZMerrcode.equals("915")){
										
										Message msgMessage=new Message();
										msgMessage.arg1=915;
										handler.sendMessage(msgMessage);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}else{

				Toast.makeText(LoginActivity.this, "手机号输入不正确", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_forgive:	
			twoYanzm=Cyanzm_et.getText().toString();
			twoCphone=Cphone.getText().toString();
			twoCpwd=Cpwd.getText().toString();
			twoCpwd2=Cpwd2.getText().toString();
			// Checks run in order (phone pattern, non-empty code, non-empty password, matching
			// repeat), and the first one that fails shows its toast and sends nothing.
			if(twoCphone!=null&&!twoCphone.equals("")&&isPhoneNum(twoCphone)){

				if(twoYanzm!=null&&!twoYanzm.equals("")){

					if(twoCpwd!=null&&!twoCpwd.equals("")){


						if(twoCpwd.equals(twoCpwd2)){

							new Thread(new Runnable() {
								public void run() {
									String path = "http://m.app.example/user/forgetPassword";
									HttpPost httpRequest = new
											HttpPost(path);

									List<NameValuePair> params = 
											new ArrayList<NameValuePair>();

									params.add(new BasicNameValuePair("Mobile", twoCphone));
									params.add(new BasicNameValuePair("Code", twoYanzm));
									// The repeated password is sent, which equals twoCpwd once the
									// check above has passed.
									params.add(new BasicNameValuePair("Password", twoCpwd2));
									params.add(new BasicNameValuePair("OSInfo", oSInfo));

									try{

										//设置参数
										HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
										//添加参数
										httpRequest.setEntity(httpentity);
										HttpClient httpclient = new DefaultHttpClient(); 
										//查看手机的网络连接状态
										ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
										NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
										if (mNetworkInfo == null) {
											
											Message msg1 = handler.obtainMessage();
											msg1.arg1 = 22 ;
											handler.sendMessage(msg1);
											
										}
										//发送请求并等待响应

										HttpResponse httpResponse= httpclient.execute(httpRequest);
										//判断是否请求成功
										if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { //返回值
											HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
											//当前的返回值是JSON格式的
											String strResult = EntityUtils.toString(entity);
											Log.i("TAG", "" + strResult);
											try {

												JSONObject jsonObject=new JSONObject(strResult);

												// Reuses the code-request error field; codes "0" to
												// "3" map to handler cases 12 to 15, and other codes
												// or a non-200 reply post nothing.
												YanZMerrcode=jsonObject.getString("ErrCode");
												Log.i("tag", YanZMerrcode);

												if(YanZMerrcode.equals("0")){
													Message msg=handler.obtainMessage();
													msg.arg1=12;
													handler.sendMessage(msg);

												}else if(YanZMerrcode.equals("1")){
													Message msg=handler.obtainMessage();
													msg.arg1=13;
													handler.sendMessage(msg);

												}else if(YanZMerrcode.equals("2")){
													Message msg=handler.obtainMessage();
													msg.arg1=14;
													handler.sendMessage(msg);
												}else if(YanZMerrcode.equals("3")){
													Message msg=handler.obtainMessage();
													msg.arg1=15;
													handler.sendMessage(msg);
												}


											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							}).start();
						}else{


							Toast.makeText(this, "两次输入不相同", Toast.LENGTH_LONG).show();
						}

					}else{


						Toast.makeText(this, "密码输入不正确", Toast.LENGTH_LONG).show();
					}

				}else{


					Toast.makeText(this, "验证码输入不正确", Toast.LENGTH_LONG).show();
				}

			}else{


				Toast.makeText(this, "手机号输入不正确", Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.regist_image_finish:
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.INVISIBLE);
			forgetLayout.setVisibility(View.INVISIBLE);
			break;
		// Same flow as the recovery code request, but it reads the registration phone field and
		// sets flag_thread to 1.
		case R.id.regist_textView_yangzheng:
			RphoneNumber = Rphone.getText().toString();
			if(RphoneNumber!=null&&!RphoneNumber.equals("")&&isPhoneNum(RphoneNumber)){


				new Thread(new Runnable() {
					public void run() {
						String path = "http://m.app.example/user/getMobileCode";//获取验证码
						HttpPost httpRequest = new
								HttpPost(path);

						List<NameValuePair> params = 
								new ArrayList<NameValuePair>();

						params.add(new BasicNameValuePair("Mobile", RphoneNumber));
						params.add(new BasicNameValuePair("OSInfo", oSInfo));
						

						try{

							//设置参数
							HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
							//添加参数
							httpRequest.setEntity(httpentity);
							HttpClient httpclient = new DefaultHttpClient(); 
							//查看手机的网络连接状态
							ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
							NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
							if (mNetworkInfo == null) {
								
								Message msg1 = handler.obtainMessage();
								msg1.arg1 = 22 ;
								handler.sendMessage(msg1);
								
							}
							//发送请求并等待响应

							HttpResponse httpResponse= httpclient.execute(httpRequest);
							//判断是否请求成功
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { //返回值
								HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
								//当前的返回值是JSON格式的
								String strResult = EntityUtils.toString(entity);
								Log.i("TAG", strResult+"");
								try {

									JSONObject jsonObject=new JSONObject(strResult);

									YanZMerrcode=jsonObject.getString("ErrCode");
									Log.i("tag", YanZMerrcode);
									// 1 makes the countdown relabel the registration code button
									// Ryanzm.
									flag_thread=1;
									if(YanZMerrcode.equals("200")){
										Ryanzm.setClickable(false);
										handler.postDelayed(runnable, 1000); // 开始Timer倒计时
									}else if(YanZMerrcode.equals("918")){
										
										Message msgMessage=new Message();
										msgMessage.arg1=918;
										handler.sendMessage(msgMessage);
										
									}else if(YanZMerrcode.equals("916")){
										
										Message msgMessage=new Message();
										msgMessage.arg1=916;
										handler.sendMessage(msgMessage);
									}else if(YanZMerrcode.equals("915")){
										
										Message msgMessage=new Message();
										msgMessage.arg1=915;
										handler.sendMessage(msgMessage);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}else{

				Toast.makeText(this, "手机号输入不正确", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_xieyi:
			Intent i1 = new Intent(this,XieYiActivity.class);
			startActivity(i1);
			break;

		case R.id.btn_Regist:
			// Registration validates the phone with isPhoneNumberValid, not isPhoneNum, so
			// formatted input such as "138 1234 5678" passes and is sent with its spaces.
			RphoneNumber = Rphone.getText().toString();
			Rpassword = Rpwd.getText().toString();
			RyanzmNumber = Ryanzm_et.getText().toString();
			if(RphoneNumber!=null&&!RphoneNumber.equals("")&&isPhoneNumberValid(RphoneNumber)){

				if(Rpassword!=null&&!Rpassword.equals("")){

					if(RyanzmNumber!=null&&!RyanzmNumber.equals("")){
						System.out.println("===验证码="+RyanzmNumber);
						// The UserInfo object is only filled and logged; the request below reads
						// the fields directly.
						UserInfo userInfo=new UserInfo();
						userInfo.setPhoneNumber(RphoneNumber);
						userInfo.setPwd(Rpassword);			
						Log.i("TAGH", userInfo.getPhoneNumber());

						dialog = MyProgressDialog.createDialog(LoginActivity.this);
						dialog.show();
						new Thread(new Runnable() {
							public void run() {
								String path = "http://m.app.example/user/regMobile";
								HttpPost httpRequest = new
										HttpPost(path);

								List<NameValuePair> params = 
										new ArrayList<NameValuePair>();

								params.add(new BasicNameValuePair("Mobile", RphoneNumber));
								params.add(new BasicNameValuePair("Code", RyanzmNumber));
								params.add(new BasicNameValuePair("Password", Rpassword));
								params.add(new BasicNameValuePair("OSInfo", oSInfo));

								try{

									//设置参数
									HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8"); 
									//添加参数
									httpRequest.setEntity(httpentity);
									HttpClient httpclient = new DefaultHttpClient(); 
									//查看手机的网络连接状态
									ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
									NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
									if (mNetworkInfo == null) {
										
										Message msg1 = handler.obtainMessage();
										msg1.arg1 = 22 ;
										handler.sendMessage(msg1);
										
									}

									//发送请求并等待响应

									HttpResponse httpResponse= httpclient.execute(httpRequest);
									//判断是否请求成功
									if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { //返回值
										HttpEntity entity = httpResponse.getEntity(); //获得返回的结果
										//当前的返回值是JSON格式的
										String strResult = EntityUtils.toString(entity);
										Log.i("TAG", "" + strResult);
										try {

											JSONObject jsonObject=new JSONObject(strResult);

											ZhuCMerrcode=jsonObject.getString("ErrCode");
											Log.i("tag0", ZhuCMerrcode);

											// Server codes "0" to "3" map directly to handler
											// cases 0 to 3; each branch dismisses the dialog from
											// the worker thread after queueing its message.
											if(ZhuCMerrcode.equals("0")){
												Message msg1 = handler.obtainMessage();
												msg1.arg1 = 0 ;
												handler.sendMessage(msg1);
												dialog.dismiss();

											}else if(ZhuCMerrcode.equals("1")){
												Message msg=handler.obtainMessage();
												msg.arg1=1;
												handler.sendMessage(msg);
												dialog.dismiss();

											}else if(ZhuCMerrcode.equals("2")){
												Message msg=handler.obtainMessage();
												msg.arg1=2;
												handler.sendMessage(msg);
												dialog.dismiss();
											}else if(ZhuCMerrcode.equals("3")){
												Message msg=handler.obtainMessage();
												msg.arg1=3;
												handler.sendMessage(msg);
												dialog.dismiss();
											}

										} catch (JSONException e) {
											e.printStackTrace();
											Message msg1 = handler.obtainMessage();
											msg1.arg1 = 22 ;
											handler.sendMessage(msg1);
										}
									}

								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
									Message msg1 = handler.obtainMessage();
									msg1.arg1 = 22 ;
									handler.sendMessage(msg1);
								} catch (IOException e) {
									e.printStackTrace();
									Message msg1 = handler.obtainMessage();
									msg1.arg1 = 22 ;
									handler.sendMessage(msg1);
								}

							}
						}).start();


					}else{

						Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_LONG).show();
					}

				}else{

					Toast.makeText(this, "密码输入不正确", Toast.LENGTH_LONG).show();
				}

			}else{

				Toast.makeText(this, "手机号输入不正确", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	
		
	}



	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views; it switches on arg1 and ignores what.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {

			// Registration success brings back the login panel so the new account can sign in.
			case 0:
				Toast.makeText(LoginActivity.this, "手机注册成功", Toast.LENGTH_LONG).show();
				loginLayout.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.INVISIBLE);
				forgetLayout.setVisibility(View.INVISIBLE);
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "手机被注册", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
				break;

			// The shared network-failure case: it dismisses any dialog and re-enables the login
			// button, even when the failure came from a flow that never disabled it.
			case 22:
				Toast.makeText(MyApplication.mApplicationContext, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				mBtnLogin.getBackground().setAlpha(255);
				mBtnLogin.setOnClickListener(LoginActivity.this);
				break;
				//登录
			case 10:
				// Phone login success only toasts; the worker thread has already stored the data
				// and called finish.
				Toast.makeText(MyApplication.mApplicationContext, "手机登录成功", Toast.LENGTH_LONG).show();
				break;	
			case 11:
				Toast.makeText(MyApplication.mApplicationContext, "手机登录失败", Toast.LENGTH_LONG).show();
				break;	
			// Cases 918, 916 and 915 are the code-request server codes passed through unchanged.
			case 918:
				Toast.makeText(LoginActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
				break;
			case 916:
				Toast.makeText(LoginActivity.this, "验证码已经发送", Toast.LENGTH_LONG).show();
				break;
			case 915:
				Toast.makeText(LoginActivity.this, "不是手机号", Toast.LENGTH_LONG).show();
				break;
				//找回密码
			case 12:
				// Recovery success returns to the login panel; the other recovery cases leave the
				// panel open so the user can correct the input.
				Toast.makeText(MyApplication.mApplicationContext, "密码修改成功", Toast.LENGTH_LONG).show();
				loginLayout.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.INVISIBLE);
				forgetLayout.setVisibility(View.INVISIBLE);
				break;	
			case 13:
				Toast.makeText(MyApplication.mApplicationContext, "手机尚未注册", Toast.LENGTH_LONG).show();
				break;	
			case 14:
				Toast.makeText(MyApplication.mApplicationContext, "手机号格式错误", Toast.LENGTH_LONG).show();
				break;	
			case 15:
				Toast.makeText(MyApplication.mApplicationContext, "验证码错误", Toast.LENGTH_LONG).show();
				break;	
				//发送验证码
			case 200:
				// Case 200 arrives when the countdown reaches 0 or on each Timer tick from
				// MyBroadcast; removing runnable's pending posts is what stops the countdown.
				Log.i("tag--back==", ""+recLen+"秒"+""+flag_thread);
				Toast.makeText(LoginActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
				// Example: at recLen 0, runnable queues this message and then reposts itself for
				// one second later; this message is handled first, so the repost is removed and
				// the countdown ends.
				handler.removeCallbacks(runnable); // 停止Timer
				break;
				//邮箱登录
			case 20:
				Toast.makeText(MyApplication.mApplicationContext, "邮箱登录成功", Toast.LENGTH_LONG).show();
				break;	
				
			// Email login failure restores the button that the email branch dimmed and detached.
			case 21:
				Toast.makeText(MyApplication.mApplicationContext, "邮箱登录失败", Toast.LENGTH_LONG).show();
				mBtnLogin.getBackground().setAlpha(255);
				mBtnLogin.setOnClickListener(LoginActivity.this);
				break;	

			default:
				break;
			}

		};
	};

	private MyBroadcast broadcast = new MyBroadcast();
	private IntentFilter filter = new IntentFilter();
	/**
	 * Handles intents whose action is THREAD_BROADCAST; the int extra with the same key selects
	 * the case, and -1 (no extra) matches none.
	 */
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int persion = intent.getIntExtra(THREAD_BROADCAST, -1);
			Log.i("jieshouguangbo1", ".........");
			switch (persion) {
			case 200:
				// A new Timer is created for every 200 broadcast, and each one runs on its own
				// background thread.
				final Timer timer = new Timer();   
				// The first tick comes after 1000 ms, then one every 1000 ms; each tick decrements
				// the recLen that runnable also uses.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {

						recLen--;
						// Example: starting from 30, the 28th tick brings recLen to 2, re-enables
						// Ryanzm and cancels the timer, but still sends that tick's message.
						if (recLen <=2) {
							Ryanzm.setEnabled(true);
							timer.cancel();
						}
						// Every tick posts arg1 200, which also removes any pending countdown
						// runnable in the handler.
						Message msgMessage=new Message();
						msgMessage.arg1=200; 
						handler.sendMessage(msgMessage);
					}
				}, 1000, 1000);
				break;

			// The receiver's registration-success case shows the register panel, while the
			// handler's case 0 shows the login panel.
			case 0:   //注册
				Toast.makeText(LoginActivity.this, "手机注册成功", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				loginLayout.setVisibility(View.INVISIBLE);
				registerLayout.setVisibility(View.VISIBLE);
				forgetLayout.setVisibility(View.INVISIBLE);

				break;
			case 1:
				Toast.makeText(LoginActivity.this, "手机被注册", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
				break;

			}
		}
	}
	/**
	 * Countdown seconds left, shared by runnable and the MyBroadcast timer; runnable sets it back
	 * to 30 when it reaches 0.
	 */
	private int recLen = 30;//30秒  发送验证码
	/**
	 * 0 until a code reply arrives; 1 selects the registration button and 2 the recovery button
	 * for the countdown label.
	 */
	private int flag_thread = 0;//发送验证码的标志

	/***************** 发送验证码  *******************/

	Handler handler1 = new Handler();
	/**
	 * Runs on the main thread through handler.postDelayed; each run takes one second off and shows
	 * the remaining seconds on the active code button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Example: 1 s after a "200" reply, recLen goes from 30 to 29 and the button reads
			// "29秒"; the 30th run reaches 0.
			recLen--; // 计时器

			if(flag_thread==1){
				Ryanzm.setText("" + recLen + "秒");  // 倒计时开始
				// At 0 the label and clickability are restored and recLen goes back to 30, so the
				// next request starts a full countdown.
				if (recLen == 0) { // 结束
					Ryanzm.setText("获取验证码");
					Ryanzm.setClickable(true);
					recLen = 30;

					// The 200 message makes the handler remove this runnable's callbacks, which
					// cancels the repost queued just below.
					Message msg = new Message();
					msg.arg1 = 200 ;
					System.out.println("msg.what="+msg.what);
					handler.sendMessage(msg);

				} 
			}
			if(flag_thread==2){
				bt_Cyanzm.setText("" + recLen + "秒");  // 倒计时开始
				if (recLen == 0) { // 结束
					bt_Cyanzm.setText("获取验证码");
					bt_Cyanzm.setClickable(true);
					recLen = 30;
					Message msg = new Message();
					msg.arg1 = 200 ;
					System.out.println("msg.what="+msg.what);
					handler.sendMessage(msg);


				}

			}

			// Reposts itself unconditionally; only the handler's removeCallbacks in case 200 ends
			// the loop.
			handler.postDelayed(this, 1000);

		}
	};


	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the system reports the receiver as
		// leaked when the activity is destroyed.
		unregisterReceiver(broadcast);
		super.onDestroy();
	}

	/**
	 * matches needs the whole string to fit, so the input must be exactly 11 digits starting with
	 * 1 followed by 3, 5 or 8.
	 */
	public static boolean isPhoneNum(String phoneNum) {

		// Example: "13812345678" returns true, "12812345678" fails on the second digit, and
		// "+8613812345678" fails on the leading characters.
		Pattern p = Pattern.compile("[1][358]\\d{9}");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
	/**
	 * The anchors make find behave like a whole-string match: exactly 11 digits and nothing else,
	 * so "12345678901" passes and "1234567890" fails.
	 */
	public static boolean isElevenDigits(String str) {   

		Pattern p = Pattern.compile("^\\d{11}$");   
		Matcher m = p.matcher(str);   
		return m.find();   
	}   

	/**
	 * Overwrites the single bitmapPath file with a JPEG of the bitmap; the bitmap must not be
	 * null.
	 */
	public static void saveBitmap(Bitmap bitmap) {
		if(bitmapPath.exists()){
			bitmapPath.delete();
		}
		// A failure to create the file is ignored, because opening the stream below creates it
		// anyway or fails on its own.
		try {
			bitmapPath.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream outputStream=null;
		try {
			outputStream = new FileOutputStream(bitmapPath);
		} catch (Exception e) {
			// Returns without writing when the stream cannot be opened, and the caller gets no
			// signal.
			return;
		}
		// Quality 100 is the highest JPEG setting the compressor accepts.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		// Flush and close errors are swallowed, so a partly written file can remain.
		try{
			if(outputStream!=null){
				outputStream.flush();
				outputStream.close();
			}
		}catch(Exception e){

		}

	}

	/**
	 * 根据图片的Url获取图片对象
	 * @param imgUrl
	 * @return 返回图片对象
	 */
	public static Bitmap getBitmapFromUrl(String imgUrl) {
		// Returns null when the URL is invalid, the connection fails or the stream cannot be
		// decoded; every exception is only logged.
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bInputStream = null;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			// When NetworkUtil reports type 0, the connection goes through a fixed HTTP proxy on
			// port 80; any other type connects directly.
			if(NetworkUtil.getNetworkType()==0){
				Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172", 80) );
				conn = (HttpURLConnection) url.openConnection(proxy);
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}
			is = conn.getInputStream();
			// A 4 KB buffer (1024 * 4 bytes) wraps the connection stream for the decoder.
			bInputStream = new BufferedInputStream(is, (1024 * 4));
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 image takes
			// 20,000 bytes rather than 40,000, at the cost of the alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// Purgeable with shared input lets the system drop the decoded pixels under memory
			// pressure and decode them again from the kept input.
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(bInputStream, null, opt);
			bInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The streams are closed again in finally so they are released on the failure paths
			// too; closing the buffered stream a second time has no effect.
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bInputStream != null)
			{
				try {
					bInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null)
			{
				conn.disconnect();
			}
		}

		return bitmap;
	}
	/**
	 * 微博授权
	 * @param plat
	 */
	private void authorize(Platform plat) {
		// When no platform is given it shows the dialog of other login options instead of
		// authorising.
		if (plat == null) {
			popupOthers();
			return;
		}

		plat.setPlatformActionListener(this); // 设置分享事件回调
		// Unlike the Weibo button in onClick, this path turns single sign-on on before requesting
		// the user's profile.
		plat.SSOSetting(true); 

		plat.showUser(null);
	}

	/** 其他登录方式 */
	private void popupOthers() {
		// Each option view carries the dialog as its tag and sends its clicks to this activity's
		// onClick, whose switch has no case for these ids, so they reach default.
		Dialog dlg = new Dialog(this, R.style.WhiteDialog);
		View dlgView = View.inflate(this, R.layout.tpl_other_plat_dialog, null);
		View tvFacebook = dlgView.findViewById(R.id.tvFacebook);
		tvFacebook.setTag(dlg);
		tvFacebook.setOnClickListener(this);
		View tvTwitter = dlgView.findViewById(R.id.tvTwitter);
		tvTwitter.setTag(dlg);
		tvTwitter.setOnClickListener(this);

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(dlgView);
		dlg.show();
	}
	/**
	 * A cancelled authorisation is ignored: no preferences, state or UI change.
	 */
	@Override
	public void onCancel(Platform platform, int action) {

	}
	/*---------  微博登录专用
	 * 	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Each required key must be present in the SDK result, since calling toString on a missing
		// value throws NullPointerException before anything is saved.
		String id = res.get("id").toString();
		String name = res.get("name").toString();
		String description = res.get("description").toString();
		String profile_image_url = res.get("profile_image_url").toString();

		String profile = "ID: " + id + ";\n"
				+ "用户名： " + name + ";\n"
				+ "描述：" + description + ";\n"
				+ "用户头像地址：" + profile_image_url;

		System.out.println("用户资料: " + profile);
		System.out.println("res: " + res);
		System.out.println("platform: " + platform);
		System.out.println("action: " + action);
		
		// Of these PlatformDb reads only the user icon is kept; it is saved as "url" instead of
		// the profile_image_url read above.
		PlatformDb platDB= platform.getDb() ;
		
		platDB.getToken();
		platDB.getUserGender();
		String ic = platDB.getUserIcon();
		platDB.getUserId();
		platDB.getUserName();
		// Weibo accounts are stored under their own preferences file with the name, icon address
		// and id.
		SharedPreferences sharedPreferences=getSharedPreferences("WeiBo_Info", MODE_PRIVATE);
		Editor editor=sharedPreferences.edit();
		editor.putString("name", name).commit();
		editor.putString("url", ic).commit();
		editor.putString("id", res.get("id").toString()).commit();
		System.out.println("========="+res.get("id").toString()+"========");
		UserState.ISLOGEDIN=true;
		// 3 marks a Weibo login, next to 1 for email and 2 for phone.
		UserState.SHOUJIHAO_LOGIN=3;
		Log.i("tag", ".....接受广播0...."+UserState.SHOUJIHAO_LOGIN);
		sharedPreferences=getSharedPreferences("User_state", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("state",UserState.ISLOGEDIN).commit();	
		sharedPreferences.edit().putInt("user_name", UserState.SHOUJIHAO_LOGIN).commit();
		// The same "BroadcastReceiver" intent as the other login paths, so listeners treat every
		// login type alike.
		Intent i1 = new Intent();
		i1.setAction("BroadcastReceiver");
		i1.putExtra("Broadcast", 0);
		sendBroadcast(i1);
		finish();

	}


	/**
	 * Authorisation errors are only printed; the user sees no message.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

	}
	/**
	 * 手机号合法校验
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Accepts 11 digits grouped 3-3-5 or 3-4-4, with optional parentheses around the first
		// group and an optional space or hyphen between groups.
		boolean isValid = false;
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		// Example: "(138) 1234-5678" and "13812345678" both match this second pattern, while
		// "1381234567" has only 10 digits and matches neither.
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(inputStr);
		// Either pattern is enough; because matches is used, extra characters at either end make
		// both fail.
		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
