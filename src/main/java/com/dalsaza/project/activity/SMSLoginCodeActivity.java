/*
 * Shows which phone number an SMS code was sent to, requests a code as soon as the screen opens,
 * and logs in with that number and the typed code. onCreate reads the number from the
 * "login_phone" extra and calls getLoginCode, which sends the request and starts a 60-second
 * resend countdown. The countdown is driven by runnable and handler, which share recLen and
 * w_get_code. loginByCode parses the reply into SmsLoginBean; on header code 0 it stores the
 * "eetk" cookie and login details in MyApplication, sends login broadcasts and closes the screen.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.entity.SmsLoginBean;
import com.dalsaza.project.util.DecryptUtil;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSLoginCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView w_login_phone;
    private EditText w_login_code;
    private TextView w_get_code;
    private String login_phone;
    private ImageView iv_back;
    private Button w_sms_login;

    /**
     * Seconds left before another code can be requested; counts down from 60 and is reset to 60
     * once it reaches 0.
     */
    private int recLen = 60;
    /**
     * Ticks once a second on the main thread. Starting at 60, the first tick shows 59 and the
     * sixtieth tick reaches 0, which restores the resend label, makes it clickable again and
     * resets recLen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            w_get_code.setText(recLen + "s后可重发");
            if (recLen == 0) {
                w_get_code.setText("重新发送");
                w_get_code.setClickable(true);
                w_get_code.setTextColor(Color.parseColor("#ff6a22"));
                recLen = 60;
                // The empty message is handled only after run returns, so it removes the copy of
                // this runnable posted just below, and the countdown stops at 0 instead of rolling
                // over to 59.
                Message msg = new Message();
                handler.sendMessage(msg);
            }
            handler.postDelayed(this, 1000);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // 在Handler中获取消息，重写handleMessage()方法
        public void handleMessage(android.os.Message msg) {
            handler.removeCallbacks(runnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_login_code);
        initView();
        // Read before the first code request, since both the label and getLoginCode use this
        // number; a missing extra leaves it null.
        login_phone = getIntent().getStringExtra("login_phone");
        w_login_phone.setText("短信验证码发送至" + login_phone);
        getLoginCode(URLS.LOGIN_CODE, login_phone);
    }

    public void initView() {
        w_login_phone = (TextView) findViewById(R.id.w_login_phone);
        w_login_code = (EditText) findViewById(R.id.w_verification_code);
        w_get_code = (TextView) findViewById(R.id.w_get_code);
        iv_back = (ImageView) this.findViewById(R.id.forgive_image_finish);
        w_sms_login = (Button) findViewById(R.id.w_sms_login);
        iv_back.setOnClickListener(this);
        w_get_code.setOnClickListener(this);
        w_sms_login.setOnClickListener(this);
        // The login button starts disabled and greyed; the watcher below enables it only while the
        // code field holds at least one character.
        w_sms_login.setBackgroundResource(R.mipmap.abc_ab_stacked_solid_light_holo);
        w_sms_login.setClickable(false);
        w_login_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    w_sms_login.setBackgroundResource(R.mipmap.abc_ab_stacked_solid_light_holo);
                    w_sms_login.setClickable(false);
                } else {
                    w_sms_login.setBackgroundResource(R.drawable.background_login);
                    w_sms_login.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SMSLoginCodeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SMSLoginCodeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending tick and message, so the countdown cannot touch views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgive_image_finish:
                finish();
                break;
            case R.id.w_sms_login:
                String code = w_login_code.getText().toString();
                // Whitespace-only input is rejected here even though the watcher already enables
                // the button for it.
                if (code == null || "".equals(code.trim())) {
                    showToast("请输入验证码");

                } else {
                    loginByCode(URLS.SMS_LOGIN, login_phone, code);
                }

                break;
            case R.id.w_get_code:
                getLoginCode(URLS.LOGIN_CODE, login_phone);
                break;
            default:
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void getLoginCode(String url, String phone) {
        // Stays unclickable until the countdown reaches 0, so no second request can be made while
        // one is counting down.
        w_get_code.setClickable(false);
        // The phone number goes out only in the form DecryptUtil.encodeStr returns, under the
        // sign_code key.
        String sign_code = DecryptUtil.encodeStr(phone);
        Map<String, String> params = new HashMap<>();
        params.put("sign_code", sign_code);
        params.put("oral_ver", "1");
        params.put("client_type", "android");
        // The reply is only printed; the countdown below starts right after the request is sent,
        // whether or not it succeeds.
        asyncHttp.get(url, null, params, null, new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object responseStr) {
                System.out.println("smscode=" + responseStr);
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                System.out.println("smscode=" + errorMsg);
            }
        });
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 验证码登陆
     */
    private void loginByCode(String url, final String phone, String code) {
        // Each callback below ends in dismissLoading, including the path where the parsed bean is
        // null and no toast is shown.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        asyncHttp.get(url, new SmsLoginBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                SmsLoginBean smsLoginBean = (SmsLoginBean) data;
                if (smsLoginBean != null) {
                    HeadBean header = smsLoginBean.getHeader();
                    // Code 0 means success; any other code shows the header's message and keeps
                    // this screen open.
                    if (header.getCode() == 0) {
                        if (cookies != null && cookies.size() > 0) {
                            // All cookies are joined with ';' into one string, which is then split
                            // on ';'. If several parts contain "eetk", the last one wins.
                            String[] split = TextUtils.join(";", cookies).split(";");
                            String result = null;
                            for (int i = 0; i < split.length; i++) {
                                if (split[i].contains("eetk")) {
                                    result = split[i];
                                }
                            }
                            if (result != null && !result.isEmpty()) {
                                // The substring skips "eetk" plus the one character after it. For
                                // a part " eetk=ab12", indexOf gives 1 and the substring starts at
                                // 6, giving "ab12".
                                int start = result.indexOf("eetk");
                                String eetk = result.substring(start + 5, result.length());
                                MyApplication.setCookies(eetk);
                                // Besides being saved in MyApplication, the value is set on
                                // asyncHttp under "eetk", so later requests from that client carry
                                // it.
                                asyncHttp.addCookie("eetk", MyApplication.getCookies());
                            }
                        }
                        MyApplication.setLoginState(true);
                        MyApplication.setPhone(phone);
                        MyApplication.setNick_name(smsLoginBean.getNick_name());
                        showToast("登录成功");
                        // Three broadcasts go out: the two action strings here and the one
                        // SystemUtil sends, so receivers registered for any of them learn of the
                        // login.
                        Intent SMSLoginIntent = new Intent();
                        SMSLoginIntent.setAction("smsloginreceiver");
                        sendBroadcast(SMSLoginIntent);
                        Intent loginIntent = new Intent();
                        loginIntent.setAction("loginreceiver");
                        sendBroadcast(loginIntent);
                        SystemUtil.sendLoginSuccessBroadCast(SMSLoginCodeActivity.this);
                        finish();
                    } else {
                        showToast(header.getMsg());
                    }
                }

                dismissLoading();
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                showToast(errorMsg);
                dismissLoading();
            }
        });
    }

}
