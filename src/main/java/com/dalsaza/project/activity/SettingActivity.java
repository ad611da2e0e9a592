/*
 * Settings screen with entries for downloads, help questions, cache, about and logout. init wires
 * every entry to onClick, which dispatches on the view id; the downloads entry and logout both
 * consult the login state in MyApplication. Logout asks for confirmation, then notifies
 * DownloadService, clears the login flag, broadcasts the logout, resets the book audio player and
 * closes the screen.
 */
package com.dalsaza.project.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：设置页
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set to this activity in onCreate before init runs, and used to start activities and to send
     * the logout broadcast.
     */
    private Context context;
    private TextView advice;
    private TextView cache;
    private TextView about;
    private TextView setting_download;
    private ImageView showLeft;
    private Button w_login_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_fragment);
        context = this;
        init();
    }

    /**
     * 功能：初始化。
     */
    private void init() {
        advice = (TextView) findViewById(R.id.setting_advice);
        cache = (TextView) findViewById(R.id.setting_cache);
        about = (TextView) findViewById(R.id.setting_about);
        setting_download = (TextView) findViewById(R.id.setting_download);
        showLeft = (ImageView) findViewById(R.id.setting_menu_left);
        w_login_out = (Button) findViewById(R.id.w_login_out);
        showLeft.setOnClickListener(this);
        advice.setOnClickListener(this);
        cache.setOnClickListener(this);
        about.setOnClickListener(this);
        w_login_out.setOnClickListener(this);
        setting_download.setOnClickListener(this);
        // The login state is read once here; the logout button's visibility is not updated again
        // while this screen stays open. INVISIBLE keeps the button's layout space, unlike GONE.
        if (MyApplication.getLoginState()) {
            w_login_out.setVisibility(View.VISIBLE);
        } else {
            w_login_out.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_menu_left:
                finish();
                break;
            case R.id.setting_download:
                // Users who are not logged in are sent to LoginActivity instead of the download
                // list.
                if (MyApplication.getLoginState()) {
                    Intent w_load = new Intent(context, MyDownLoadActivity.class);
                    startActivity(w_load);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.setting_advice:

                startActivity(new Intent(context, FQAQuestionActivity.class));
                break;
            case R.id.setting_cache:
                // The confirm button's handler shows a long toast; the cancel button's handler
                // dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("清除缓存？")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        Toast.makeText(SettingActivity.this, "清除成功",
                                                Toast.LENGTH_LONG).show();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                break;
            case R.id.setting_about:
                Intent intent3 = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent3);
                break;
            case R.id.w_login_out:
                loginout();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }

    private void loginout() {
        // The flag is read again here rather than relying on the visibility set in init; when it
        // is false only a toast appears and no dialog opens.
        if (!MyApplication.getLoginState()) {
            showToast("您还未登录!");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // DownloadService is started with the "action_logout" action first; the login
                    // flag is then cleared, and receivers are told through the logout broadcast
                    // that SystemUtil sends.
                    Intent intent = new Intent(baseContext, DownloadService.class);
                    intent.setAction("action_logout");
                    startService(intent);
                    MyApplication.setLoginState(false);
                    SystemUtil.sendLogoutBroadCast(context);
                    //登出的时候重置音频播放服务
                    BookAudioPlayManager.getInstance().resetPlayManager();
                    finish();
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                // Choosing the negative button runs nothing beyond the dialog closing.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
            // builder.show() builds a new dialog from the builder, so the title set here appears
            // even though create() was already called above.
            builder.setTitle("确定退出吗？");
            builder.show();
        }

    }

}
