/*
 * Shows the email and password login page, sends a login request and, on a reply, writes the
 * user's session into the "userinfo" preferences and moves the middle page on. A tap on login
 * checks the input, dims and disarms the button, shows a loading dialog and calls requestData(3).
 * buildRequest turns code 3 or 4 into a JSON request, and onReceiveData or onTimeout receives the
 * outcome. The single shared instance keeps its latest arguments in the static pendingArguments,
 * whose "from" value picks the page shown after success. The four listener fields are built with
 * the fragment, and the static helpers pass them as callbacks.
 */
package com.dalsaza.project.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaza.project.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.StartupTask;
import com.dalsaza.project.json.request.LocalWeiboLoginRequest;
import com.dalsaza.project.json.request.LoginRequest;
import com.dalsaza.project.json.response.BaseResponse;
import com.dalsaza.project.json.response.LocalLoginResponse;
import com.dalsaza.project.json.response.LocalWeiboLoginResponse;
import com.dalsaza.project.ui.MainActivity;
import com.dalsaza.project.util.LoadingDialog;
import com.dalsaza.project.weibo.AccountApi;
import com.dalsaza.project.weibo.Constants;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created lazily in getInstance and never cleared in this class, so every caller shares one
     * fragment and its field values.
     */
    private static LoginFragment instance = null;
    private FragmentTransaction transaction;
    /**
     * Static so it stays available between getInstance and onReceiveData. Each getInstance call
     * overwrites it, so the bundle given most recently decides where a successful login navigates.
     */
    static Bundle pendingArguments = null;
    /**
     * Set when a login request starts and nulled once onReceiveData dismisses it.
     */
    LoadingDialog progressDialog = null;
    /** 注册按钮 */
    TextView registerButton;
    /** 登录按钮 */
    TextView loginButton;
    /** 标题 */
    TextView titleView;
    /** 微博登录 */
    ImageView weiboButton;
    ImageView backButton;
    /** 用户名输入框 */
    EditText emailInput;
    /** 密码输入框 */
    EditText passwordInput;
    /** 用户名、密码、本地登录回复回复实体对象 */
    String email, password;
    /**
     * Holds the last email login reply and is written only by the LocalLoginResponse branch.
     */
    LocalLoginResponse loginResponse;

    /**
     * Returns the shared instance and stores the given bundle as pendingArguments on every call,
     * including when the instance already exists.
     */
    public static LoginFragment getInstance(Bundle arguments) {
        if (instance == null) {
            instance = new LoginFragment();
        }
        pendingArguments = arguments;
        return instance;
    }

    // 关注官方微博账号
    static void followAccount(LoginFragment fragment) {
        new com.weibo.sdk.android.a.b(Constants.APP_KEY).a("示例账号", fragment.weiboShareListener);
    }

    // 查询当前用户与官方微博账号的关系
    static void checkFollowing(LoginFragment fragment) {
        // Passes StartupTask.userName as it stands when this is called. The callback is
        // weiboBindListener, which holds a WeiboLoginListener.
        new com.weibo.sdk.android.a.b(Constants.APP_KEY).a(StartupTask.userName, "示例账号", fragment.weiboBindListener);
    }

    /**
     * AccountApi is built with the app key, and its request reply goes to the fragment's
     * weiboUnbindListener.
     */
    static void requestAccount(LoginFragment fragment) {
        new AccountApi(Constants.APP_KEY).request(fragment.weiboUnbindListener);
    }

	@Override
	public void onBackPressed() {
		logger.debug("----------------------------->0nBackPressed");
		// Back calls logoutWeibo on the host only while the sliding view is closed; while the view
		// is open the press does nothing here.
		if (!((MainActivity) getActivity()).getSlidingView().isOpened()) {
			((MainActivity) getActivity()).logoutWeibo();
		}
	}

    /**
     * Handles every reply to requestData: an email login reply, a Weibo login reply, or a plain
     * BaseResponse treated as an error.
     */
    @Override
    protected void onReceiveData(Object data) {
        Log.e("---------------->","onReceiveData");
        // Read once up front. The navigation below expects it to be non-null and to hold a "from"
        // string, because a missing value makes equals throw.
        Bundle data1 = pendingArguments;
        if (data != null) {
            // Both login branches write the same keys. Email logins store Weibo id 0, an empty
            // profile URL and HAS_FOLLOW false, while Weibo logins store an empty EMAIL,
            // HAS_FOLLOW true and also AVATAR_LARGE.
            SharedPreferences config = getActivity().getSharedPreferences("userinfo",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            // 判断本地登录
            if (data instanceof LocalLoginResponse) {
                if (data != null) {
                    loginResponse = (LocalLoginResponse) data;
                    // Each put is committed straight away, so every key is written synchronously
                    // one at a time rather than as one batch.
                    editor.putLong("USER_WEIBO_ID", 0).commit();
                    editor.putString("USER_NAME",
                            (String) loginResponse.Email.subSequence(0, loginResponse.Email.indexOf("@")))
                            .commit();
                    editor.putString("USER_PROFILE_URL", "").commit();
                    editor.putBoolean("HAS_FOLLOW", false).commit();
                    editor.putInt("IS_VIP", loginResponse.IsVip).commit();
                    editor.putInt("IS_VALID", loginResponse.IsValid).commit();
                    editor.putInt("USER_ID", loginResponse.UserID).commit();
                    editor.putBoolean("ISLOGEDIN", true).commit();
                    editor.putString("EMAIL", loginResponse.Email).commit();
                    editor.putString("USER_TYPE", "email").commit();
                    editor.putString("expiration_date", loginResponse.ExpirationDate).commit();
                    // Runs only after every key above has been committed.
                    new StartupTask(MyApplication.instance).run();
					transaction = getActivity().getSupportFragmentManager().beginTransaction();
					// A "from" of "join" shows the join page and "left" shows the main page. Any
					// other value leaves the current page in place, but the success task and
					// postResult still run.
					if (data1.getString("from").equals("join")) {
						JoinUsFragment joinFragment = JoinUsFragment.getInstance();
				        transaction.replace(R.id.page_middle, joinFragment);
				        transaction.commit();
				        ((MainActivity) getActivity()).showMiddlePage();
					} else if (data1.getString("from").equals("left")) {
						MainFragment mainFragment = MainFragment.getInstance();
				        transaction.replace(R.id.page_middle, mainFragment);
				        transaction.commit();
				        ((MainActivity) getActivity()).showMiddlePage();
					}
					// Posted to the UI thread after navigation; postResult then gets the same
					// reply object.
					getActivity().runOnUiThread(new LocalLoginSuccessTask(this));
                    postResult(data);
                }
                // 判断微博登录
            } else if (data instanceof LocalWeiboLoginResponse) {
                LocalWeiboLoginResponse response = (LocalWeiboLoginResponse) data;
                // WeiboID is parsed as a long. A non-numeric id throws NumberFormatException
                // before any key of this branch is written.
                editor.putLong("USER_WEIBO_ID", Long.parseLong(response.WeiboID)).commit();
                // Name, profile URL and avatar come from StartupTask's static fields, not from the
                // reply.
                editor.putString("USER_NAME", StartupTask.userName).commit();
                editor.putString("USER_PROFILE_URL", StartupTask.profileUrl).commit();
                editor.putString("AVATAR_LARGE", StartupTask.avatarUrl).commit();
                editor.putBoolean("HAS_FOLLOW", true).commit();
                editor.putInt("IS_VIP", response.IsVip).commit();
                editor.putInt("IS_VALID", response.IsValid).commit();
                editor.putInt("USER_ID", response.UserID).commit();
                editor.putBoolean("ISLOGEDIN", true).commit();
                editor.putString("EMAIL", "").commit();
                editor.putString("USER_TYPE", "weibo").commit();
                editor.putString("expiration_date", response.ExpirationDate).commit();
                new StartupTask(MyApplication.instance).run();
				// Same navigation as the email branch, driven by the same "from" value.
				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				if (data1.getString("from").equals("join")) {
					JoinUsFragment joinFragment = JoinUsFragment.getInstance();
			        transaction.replace(R.id.page_middle, joinFragment);
			        transaction.commit();
			        ((MainActivity) getActivity()).showMiddlePage();
				} else if (data1.getString("from").equals("left")) {
					MainFragment mainFragment = MainFragment.getInstance();
			        transaction.replace(R.id.page_middle, mainFragment);
			        transaction.commit();
			        ((MainActivity) getActivity()).showMiddlePage();
				}
				getActivity().runOnUiThread(new WeiboLoginSuccessTask(this));

                postResult(data);
            } else if (data instanceof BaseResponse) {
                // Puts the listener back and restores full opacity, undoing the dimming done in
                // onClick so the user can try again, then shows the server's message.
                loginButton.setOnClickListener(this);
                loginButton.getBackground().setAlpha(255);
                Toast.makeText(getActivity(), ((BaseResponse) data).getErrMsg(), 1000).show();
            }
        }
        // Runs for every outcome, null data included, so any reply closes the loading dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Code 3 builds the email login from the email and password stored by onClick, and code 4
     * builds the Weibo login from StartupTask.weiboId. Any other code returns null.
     */
    @Override
    protected Object buildRequest(int requestCode) {
        Object object = null;
        switch (requestCode) {
            case 3:
                /* 本地登录请求串 */
                LoginRequest loginRequest = new LoginRequest(email, password);
                String loginUrl = "http://api.example/user/maillogin" + "?Email=" + email;
                object = jsonClient.createRequest(loginUrl, loginRequest, 3);
                break;

            case 4:
                /* 微博用户登录请求串 */
                LocalWeiboLoginRequest WBLoginRequest = new LocalWeiboLoginRequest(StartupTask.weiboId);
                String wbloginUrl = "http://api.example/user/wblogin" + "?weiboid=" + StartupTask.weiboId;
                object = jsonClient.createRequest(wbloginUrl, WBLoginRequest, 4);
                break;

            default:
                break;
        }
        return object;
    }

    @Override
    protected void onTimeout() {
        // Restores the login button the same way as the error reply does, so a retry is possible.
        loginButton.setOnClickListener(this);
        loginButton.getBackground().setAlpha(255);
        Toast.makeText(getActivity(), "没有网络！", 1000).show();
    }

    /**
     * Listeners are attached here because onCreateView has already stored the views. The
     * transaction begun here is replaced before each later use.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘弹出时平移窗口
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.register:
                RegistFragment registFragment = new RegistFragment();
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.page_middle, registFragment);
                // Registration is the only transition in this class added to the back stack, so
                // back returns to this page.
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.login:
                email = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                // Input passes only when the email is non-empty and contains '@' and the password
                // is non-empty. For example "a@" passes and "abc" does not.
                if (email.equals("") || !email.contains("@") || password.equals("")) {
                    Toast.makeText(getActivity(), "您的输入不合规范", 3000).show();
                } else {
                    // Dimming to alpha 100 and removing the listener stop repeated taps from
                    // sending a second request. onReceiveData's error branch and onTimeout restore
                    // both.
                    loginButton.getBackground().setAlpha(100);
                    loginButton.setOnClickListener(null);
                    progressDialog = LoadingDialog.create(getActivity());
                    progressDialog.show();
                    requestData(3);
                }
                break;

            case R.id.sina_login:
                // The helper is kept in a static field of MainActivity and replaces any earlier
                // one. The callback receives this fragment.
                MainActivity.weiboAuthHelper = new com.weibo.sdk.android.b.a(getActivity(), MainActivity.weiboApi);// 获取授权对象
                MainActivity.weiboAuthHelper.a(new WeiboAuthCallback(this));// 设置回调监听
                break;

            case R.id.back:// 返回按钮点击处理
                ((MainActivity) getActivity()).logoutWeibo();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views found here are kept in fields used by
        // onActivityCreated and the click handler.
        View view = inflater.inflate(R.layout.fragment_login_layout, null);
        registerButton = (TextView) view.findViewById(R.id.register);
        loginButton = (TextView) view.findViewById(R.id.login);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("登录");
        emailInput = (EditText) view.findViewById(R.id.email_input);
        passwordInput = (EditText) view.findViewById(R.id.password_input);
        weiboButton = (ImageView) view.findViewById(R.id.sina_login);
        backButton = (ImageView) view.findViewById(R.id.back);// 返回按钮点击处理
        return view;
    }

    /**
     * Each listener is built during construction with this fragment. Field names and classes
     * differ, for example weiboBindListener holds a WeiboLoginListener.
     */
    com.weibo.sdk.android.net.g sinaListenerQ = new WeiboBindListener(this);
    com.weibo.sdk.android.net.g weiboBindListener = new WeiboLoginListener(this);
    com.weibo.sdk.android.net.g weiboUnbindListener = new WeiboUnbindListener(this);
    com.weibo.sdk.android.net.g weiboShareListener = new WeiboShareListener(this);

}
