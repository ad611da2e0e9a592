/*
 * Hosts a three-page ViewPager with a bottom bar of three CheckBox and label pairs plus a title
 * bar, and keeps the bar and title in step with whichever page is showing. A tap on a tab calls
 * setCurrentItem, and the page-change listener then unchecks every box, checks the one at the new
 * index and recolors the labels, so the order of checkBoxs must match the order of fragments.
 * onCreate sets up the SDKs and views, and onResume and onPause report lifecycle events to the
 * push and analytics SDKs. A helper can replay a saved login by posting stored credentials on a
 * background thread. Back has to be pressed twice within three seconds to close.
 */
package com.js.yingyukouyujinghua;

import adapter.MainViewPagerAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.MyApplication;
import com.UserState;
import com.dalsaza.project.R;
import com.umeng.analytics.MobclickAgent;

import fragment.CategoryFragment;
import fragment.DiscoverFragment;
import fragment.PersionFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

import util.SystemUtil;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static so other classes can reach the pager; it holds the view assigned by the most recent
     * initViews call.
     */
    public static ViewPager vp;
    private CheckBox discover, categorys, my;
    private TextView tv_discover, tv_categorys, tv_my, actionBarTitle;
    private RelativeLayout rl_discover, rl_categorys, rl_my, actionbar_titile_layout;
    private DiscoverFragment discoverFragment;
    private CategoryFragment mainFragment;
    private PersionFragment persionFragment;
    private ArrayList<CheckBox> checkBoxs;
    private ArrayList<Fragment> fragments;
    private FragmentManager fManager;
    private MainViewPagerAdapter adapter;
    /**
     * Read once when the activity object is built, then sent as the OSInfo form field on login.
     */
    private String oSInfo = SystemUtil.OsInfo;
    /**
     * True for the three seconds after a first back press; see onBackPressed.
     */
    private boolean isExist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Publishes this activity through a static field, so other code can reach it without being
        // passed a reference.
        MyApplication.myactivity = getActivity();
        JPushInterface.init(this);
        ShareSDK.initSDK(this);
        MobclickAgent.openActivityDurationTrack(false);//友盟统计的最新设置
        // Must run after setContentView, since every findViewById in initViews looks inside
        // activity_main.
        initViews();
    }

    /**
     * Above SDK 9 this first permits everything, but the next setThreadPolicy call replaces that
     * policy, so only the logging policy stays in effect. The VM policy logs leaked SQLite and
     * closable objects and then crashes the process.
     */
    private void initVersion() {
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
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

    String phone;

    String pwd;
    String url;

    SharedPreferences sharedPreferences;

    /**
     * Picks saved credentials by the int "user_name" in User_state. A value of 1 reads
     * UserLoginInfo_Email and posts to UserState.MobilUrl, and 2 reads UserLoginInfo_Mobil and
     * posts to UserState.EmailUrl. Any other value, including the default 0 when nothing is
     * stored, sends no request. Missing phone or pwd keys become empty strings.
     */
    private void GoLdogin() {
        sharedPreferences = getSharedPreferences("User_state", MODE_PRIVATE);
        int user_name = sharedPreferences.getInt("user_name", 0);
        if (user_name == 1) {
            sharedPreferences = getSharedPreferences("UserLoginInfo_Email", MODE_PRIVATE);
            phone = sharedPreferences.getString("phone", "");
            url = UserState.MobilUrl;
            pwd = sharedPreferences.getString("pwd", "");
            Login(phone, pwd, url);

        }
        if (user_name == 2) {
            sharedPreferences = getSharedPreferences("UserLoginInfo_Mobil", MODE_PRIVATE);
            phone = sharedPreferences.getString("phone", "");
            pwd = sharedPreferences.getString("pwd", "");
            url = UserState.EmailUrl;
            Login(phone, pwd, url);

        }

    }

    /**
     * 创建圆角图片效果
     *
     * @param bitmap :需要处理的原图
     * @param roundPx :圆角半径
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // The output is a new ARGB_8888 bitmap the same size as the source, so the corners that
        // are never painted stay fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The gray rounded rectangle acts only as an opaque mask and its color never shows,
        // because SRC_IN below keeps source pixels only where this mask was drawn. For a 100x100
        // image with roundPx 10, each corner loses a quarter circle of radius 10 px.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used for source and destination, so the image is copied at its own size
        // with no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private void Login(final String phoene, final String pwd, final String url) {
        // Runs off the main thread because blocking network calls on the UI thread throw on newer
        // Android versions. The response is only logged, so nothing here updates views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uriAPI = url;
                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Email", phoene));  //邮箱
                params.add(new BasicNameValuePair("Password", pwd));  //密码
                params.add(new BasicNameValuePair("OSInfo", oSInfo));  // 版本信息
                try {
                    // The form body is URL-encoded in UTF-8 with the fields Email, Password and
                    // OSInfo. The phone value goes into the Email field whichever URL is used.
                    HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
                    httpRequest.setEntity(httpentity);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    // Responses with any status other than 200 are dropped without being logged.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        String strResult = EntityUtils.toString(entity);
                        Log.i("TAG", "" + strResult);
                        try {
                            // Parses the body only to detect replies that are not JSON, which end
                            // in a printed stack trace; the parsed object is not kept.
                            new JSONObject(strResult);
                            httpResponse.getStatusLine().getStatusCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Encoding, parse and I/O failures are printed and swallowed, so a failed
                    // request shows up only in the log.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns this activity; onCreate stores it in MyApplication.myactivity.
     */
    public Activity getActivity() {
        return MainActivity.this;
    }

    private void initViews() {
        tv_discover = (TextView) findViewById(R.id.tv_discover);
        tv_categorys = (TextView) findViewById(R.id.tv_category);
        tv_my = (TextView) findViewById(R.id.tv_my);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_titile);

        rl_discover = (RelativeLayout) findViewById(R.id.discover_layout);
        actionbar_titile_layout = (RelativeLayout) findViewById(R.id.actionbar_titile_layout);
        rl_categorys = (RelativeLayout) findViewById(R.id.categorys_layout);
        rl_my = (RelativeLayout) findViewById(R.id.my_layout);
        // Both the layout around each tab and the CheckBox inside it are routed to onClick, so a
        // tap anywhere on a tab switches the page.
        rl_discover.setOnClickListener(this);
        rl_categorys.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        discover = (CheckBox) findViewById(R.id.discover);
        categorys = (CheckBox) findViewById(R.id.categorys);
        my = (CheckBox) findViewById(R.id.my);
        discover.setOnClickListener(this);
        categorys.setOnClickListener(this);
        my.setOnClickListener(this);

        // The index in this list must equal the page index, because onPageSelected checks
        // checkBoxs.get(position).
        checkBoxs = new ArrayList<CheckBox>();
        checkBoxs.add(discover);
        checkBoxs.add(categorys);
        checkBoxs.add(my);
        vp = (ViewPager) findViewById(R.id.main_viewPager);
        discoverFragment = new DiscoverFragment();
        mainFragment = new CategoryFragment();
        // PersionFragment comes from its getInstance factory called with null, while the other two
        // fragments are constructed directly.
        persionFragment = PersionFragment.getInstance(null);
        fragments = new ArrayList<Fragment>();
        fragments.add(discoverFragment);
        fragments.add(mainFragment);
        fragments.add(persionFragment);
        fManager = getSupportFragmentManager();
        adapter = new MainViewPagerAdapter(fManager, fragments);
        vp.setAdapter(adapter);
        // With three pages, a limit of 2 keeps both other pages alive whichever page is current,
        // so none of the three fragments is torn down while swiping.
        vp.setOffscreenPageLimit(2);
        vp.setOnPageChangeListener(listener);
    }

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Clears all three boxes first so that exactly one ends up checked. A position outside
            // 0..2 would throw from checkBoxs.get before the branches below run. For example,
            // position 1 checks categorys, sets the title to 分类, colors its label text1 and turns
            // the other two labels gray2.
            discover.setChecked(false);
            categorys.setChecked(false);
            my.setChecked(false);
            checkBoxs.get(position).setChecked(true);
            if (position == 0) {
                actionBarTitle.setText("发现");
                tv_discover.setTextColor(getResources().getColor(R.color.text1));
                tv_categorys.setTextColor(getResources().getColor(R.color.gray2));
                tv_my.setTextColor(getResources().getColor(R.color.gray2));
            } else if (position == 1) {
                actionBarTitle.setText("分类");
                tv_categorys.setTextColor(getResources().getColor(R.color.text1));
                tv_discover.setTextColor(getResources().getColor(R.color.gray2));
                tv_my.setTextColor(getResources().getColor(R.color.gray2));
            } else if (position == 2) {
                actionBarTitle.setText("个人中心");
                tv_my.setTextColor(getResources().getColor(R.color.text1));
                tv_categorys.setTextColor(getResources().getColor(R.color.gray2));
                tv_discover.setTextColor(getResources().getColor(R.color.gray2));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // The layout case and the CheckBox case for each tab do the same work. The explicit
        // setChecked(true) matters because a tap on a CheckBox has already toggled it before
        // onClick runs. Setting it here keeps the chosen tab checked even when the tap had turned
        // it off.
        switch (v.getId()) {
            case R.id.discover_layout:
                vp.setCurrentItem(0);
                discover.setChecked(true);
                categorys.setChecked(false);
                my.setChecked(false);
                break;
            case R.id.discover:
                vp.setCurrentItem(0);
                discover.setChecked(true);
                my.setChecked(false);
                categorys.setChecked(false);
                break;
            case R.id.categorys_layout:
                vp.setCurrentItem(1);
                categorys.setChecked(true);
                discover.setChecked(false);
                my.setChecked(false);
                break;
            case R.id.categorys:
                vp.setCurrentItem(1);
                categorys.setChecked(true);
                discover.setChecked(false);
                my.setChecked(false);
                break;
            case R.id.my_layout:
                vp.setCurrentItem(2);
                my.setChecked(true);
                discover.setChecked(false);
                categorys.setChecked(false);
                break;
            case R.id.my:
                vp.setCurrentItem(2);
                my.setChecked(true);
                discover.setChecked(false);
                categorys.setChecked(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 3 秒内再按一次返回键才退出
        if (!isExist) {
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            isExist = true;
            // The Handler is created on the UI thread, so the delayed reset of isExist also runs
            // there.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExist = false;
                }
            }, 3000);
        } else {
            // A second press inside the window closes the activity. The pending reset still fires
            // later, but it only clears the flag.
            finish();
        }
    }

    /**
     * Static flag that starts true; within this class it is only ever set, to false, in onDestroy.
     */
    public static boolean isScroller = true;

    protected void onResume() {
        // Reports resume and pause to the push and analytics SDKs, which onCreate initialised.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        super.onResume();

    }

    protected void onPause() {
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    public void onDestroy() {
        // Runs before the fragment references are dropped and before super.onDestroy.
        isScroller = false;

        // Drops only these fields; the fragments list still refers to all three fragments.
        if (discoverFragment != null) {
            discoverFragment = null;
        }
        if (persionFragment != null) {
            persionFragment = null;
        }
        if (mainFragment != null) {
            mainFragment = null;
        }

        super.onDestroy();
    }
}
