/*
 * Runs the app's main screen: a bottom tab bar of fragments, a top bar that switches between
 * shortcut buttons and a title, and a mini player that mirrors the state pushed by the shared
 * BookAudioPlayManager. onCreate reads the starting tab index before the tabs are built, and
 * initChildData sets context before any network callback or dialog uses it. Startup then runs as a
 * chain: guide overlay (until it has been seen once), then the version check, then either the
 * update dialog or the check-in query and its dialog. A one-shot AMap location fix becomes a
 * province-plus-city string that is stored in MyApplication and followed by a request. When a
 * chapter to play has no usable local file, a download is queued with DownloadService and tracked
 * through a local broadcast receiver, which plays the chapter once the download finishes.
 */
package com.dalsaza.project.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.MyApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalsaza.project.R;
import com.dalsaza.project.db.BookChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.DataBaseBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.entity.VersionBean;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.DownLoadAPK;
import com.dalsaza.project.util.NewTabDb;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.ThreadPoolManager;
import com.dalsaza.project.util.UIUtils;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.audioplay.BookAudioControll;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.util.audioplay.BookAudioPlaySeek;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the tab listener, the AMap location listener and both audio callback interfaces, so
 * the shared BookAudioPlayManager can push play state and seek progress into the mini player.
 */
public class NewHomeActivity extends BaseActivity implements
        TabHost.OnTabChangeListener,AMapLocationListener,
        BookAudioControll,BookAudioPlaySeek {
    private TextView text_title;
    private ImageView image_bottom_dive, image_logo;
    /**
     * Loaded from R.anim.tip with a linear interpolator; started on image_logo in start() and
     * cleared on pause, stop, logout, or when setMedia falls back to a download.
     */
    private Animation operatingAnim;
    private FragmentTabHost tabHost;
    private RelativeLayout relay_search;
    private ImageView image_jilu, image_download;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always only shows the toast.
     */
    private long exitTime;
    /**
     * Re-read from MyApplication in every onResume; decides whether the check-in button calls
     * check() or opens LoginActivity, and whether isCheck shows the dialog.
     */
    private boolean isLogin = false;
    /**
     * Becomes true once the guide overlay is dismissed, and is stored through
     * MyApplication.setShowGuide so the guide is skipped on later launches.
     */
    private boolean isShowGuide = false;
    private ImageView image_show_guide;
    /**
     * Last play parameters taken from the manager; noticePlaySeek compares its auto_id with the
     * current one to tell when the chapter changed.
     */
    private BookPlayParam bookPlayParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadChildView, because initTab inside it calls setCurrentTab with the
        // tabindex read here.
        initIntentData();
        loadChildView();
        // initChildData sets context as its first step; the version-check callback, the check-in
        // dialog and setMedia all use that field.
        initChildData();
        setChildAdapterAndListener();
        // Turns off the analytics library's automatic activity-duration tracking; onResume and
        // onPause still report the session.
        MobclickAgent.openActivityDurationTrack(false);
        // Location starts last; its result arrives later through onLocationChanged and mHandler.
        initLocationSDK();
    }

    /**
     * Asks for a single high-accuracy fix with address fields, GPS preferred;
     * setOnceLocation(true) gives one result, and the handler also calls stopLocation after it.
     */
    private void initLocationSDK(){
        // Built with the application context; onDestroy releases the client through
        // locationClient.onDestroy.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        // 设置是否单次定位
        locationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    protected void onResume() {
        // Static flag shared by every instance, so code elsewhere can tell whether this screen is
        // in front.
        NewHomeActivity.isForeground = true;
        // Login can change while another activity is in front, so the state is re-read on every
        // return.
        isLogin = MyApplication.getLoginState();
        // The JPush and analytics resume hooks are paired with the matching onPause calls below.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        NewHomeActivity.isForeground = false;
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 加载子模块布局
     */
    private void loadChildView() {
        // All view lookups below depend on this layout being set first.
        setContentView(R.layout.activity_home);
        image_show_guide = (ImageView) findViewById(R.id.image_show_guide);
        pb_progressbar_download = (RoundProgressBar) findViewById(R.id.pb_progressbar_download);
        text_title = (TextView) findViewById(R.id.text_title);
        image_bottom_dive = (ImageView) findViewById(R.id.image_bottom_dive);
        image_logo = (ImageView) findViewById(R.id.image_logo);
        relay_search = (RelativeLayout) findViewById(R.id.relay_search);
        image_jilu = (ImageView) findViewById(R.id.image_jilu);
        image_download = (ImageView) findViewById(R.id.image_download);
        tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
        // setup with the support fragment manager and R.id.contentLayout as the container must
        // happen before initTab adds any tab.
        tabHost.setup(this, super.getSupportFragmentManager(),
                R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(null);
        // Registered before initTab, so a setCurrentTab to a non-zero index there already fires
        // onTabChanged and adjusts the top bar.
        tabHost.setOnTabChangedListener(this);
        initTab();
    }

    /**
     * 初始化子模块数据
     */
    private void initChildData() {
        context = this;
        isShowGuide = MyApplication.getShowGuide();
        // The guide is shown when it has not been seen yet, and the version check waits until the
        // user dismisses it; otherwise the check starts at once.
        if(!isShowGuide){
            image_show_guide.setVisibility(View.VISIBLE);
        }else{
            requestDownLoadApk(URLS.DOWNLOAD_APK);
        }

        // Subscribes to play-state and seek-progress callbacks; onDestroy removes both
        // subscriptions.
        BookAudioPlayManager.getInstance().addBookAudioControll(this);
        BookAudioPlayManager.getInstance().addPlaySeekListener(this);
        image_jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, ListenHistoryActivity.class);
                startActivity(intent);
            }
        });

        image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, OfflineBookActivity.class);
                startActivity(intent);
            }
        });

        relay_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, BookSearchActivity.class);
                startActivity(intent);
            }
        });

        // Toggles playback from the mini player; icon_dibubofang is the paused look and
        // icon_dibuzhanting the playing look, the same pairing pause() and start() use.
        image_bottom_dive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BookAudioPlayManager.getInstance().isPlaying()){
                    BookAudioPlayManager.getInstance().pause();
                    image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
                }else{
                    BookAudioPlayManager.getInstance().start();
                    image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
                }
            }
        });

        operatingAnim = AnimationUtils.loadAnimation(baseContext, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Two-step guide: the first tap (tag still null) swaps in show_guide_2 and tags the view;
        // the second tap hides it, stores the flag and starts the version check.
        image_show_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() == null){
                    image_show_guide.setImageResource(R.mipmap.show_guide_2);
                    // The tag only marks that the second image is showing; its value is never
                    // read.
                    image_show_guide.setTag(R.mipmap.show_guide_2);
                }else {
                    view.setVisibility(View.GONE);
                    isShowGuide = true;
                    MyApplication.setShowGuide(isShowGuide);
                    requestDownLoadApk(URLS.DOWNLOAD_APK);
                }
            }
        });

    }

    /**
     * 初始化子模块监听
     */
    private void setChildAdapterAndListener() {
    }

    /**
     * 从intent中获取当前的index显示
     */
    private int tabindex = 0;

    /**
     * Reads the "index" extra, which defaults to 0 when it is absent.
     */
    private void initIntentData() {
        Intent intent = this.getIntent();
        if (null != intent) {
            tabindex = intent.getIntExtra("index", 0);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is the tab text that initTab passed to newTabSpec.
        updateTab(tabId);
    }

    private void initTab() {
        // The tab texts, NewTabDb.getFragments(), getTabsImg() and getTabsImgLight() are read by
        // the same index, so their orders must line up.
        String[] tabs = NewTabDb.getTabsTxt();
        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabs[i])
                    .setIndicator(getTabView(i));// 设置标签布局
            tabHost.addTab(tabSpec, NewTabDb.getFragments()[i], null);// 添加tab内容布局文件到tab
            // Overwritten on each pass, so after the loop the tag holds the last index.
            tabHost.setTag(Integer.valueOf(i));
        }
        // With tabindex 0 the current tab does not change and onTabChanged does not fire;
        // getTabView's pre-highlight of index 0 and the default top bar cover that case.
        tabHost.setCurrentTab(tabindex);
    }

    /**
     * Inflates one footer_tabs indicator; only index 0 starts highlighted (text1 colour, light
     * icon), matching the default tab, while the others keep the layout's text colour until
     * updateTab repaints them.
     */
    private View getTabView(int idx) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.footer_tabs, null);
        // 设置标签文字
        ((TextView) view.findViewById(R.id.tvTab))
                .setText(NewTabDb.getTabsTxt()[idx]);
        // 设置字体高亮
        if (idx == 0) {
            ((TextView) view.findViewById(R.id.tvTab)).setTextColor(getResources().getColor(R.color.text1));
            ((ImageView) view.findViewById(R.id.ivImg))
                    .setImageResource(NewTabDb.getTabsImgLight()[idx]);
        } else {
            ((ImageView) view.findViewById(R.id.ivImg))
                    .setImageResource(NewTabDb.getTabsImg()[idx]);
        }

        return view;
    }

    /**
     * Repaints every indicator: the current tab gets text1 and its light icon, each other tab
     * gray2 and its normal icon.
     */
    private void updateTab(String value) {
        TabWidget tabw = tabHost.getTabWidget();
        for (int i = 0; i < tabw.getChildCount(); i++) {
            View view = tabw.getChildAt(i);
            ImageView iv = (ImageView) view.findViewById(R.id.ivImg);
            if (i == tabHost.getCurrentTab()) {
                // 设置当前选中标签的高亮样式
                ((TextView) view.findViewById(R.id.tvTab))
                        .setTextColor(getResources().getColor(R.color.text1));
                iv.setImageResource(NewTabDb.getTabsImgLight()[i]);
            } else {
                ((TextView) view.findViewById(R.id.tvTab))
                        .setTextColor(getResources().getColor(R.color.gray2));
                // 设置其他标签的默认样式
                iv.setImageResource(NewTabDb.getTabsImg()[i]);
            }
        }
        // Tab 0 shows the search, history and download buttons; any other tab hides them and shows
        // its tab text as the title, e.g. switching to tab 2 puts tab 2's text in text_title.
        int index = tabHost.getCurrentTab();
        if (index > 0) {
            setTopBarContent(value);
        } else {
            setTopBarContent(null);
        }
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so a String argument resolves here;
     * unlike setTopBarContent it leaves the search row visible.
     */
    public void setTitle(String value) {
        text_title.setText(value);
        text_title.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press exits only when it comes within 2000 ms of the previous toast.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a toast at 10000 ms, then a press at 11500 ms (1500 ≤ 2000) exits, while a
            // press at 12500 ms (2500 > 2000) shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Finishes the activity and then ends the whole process.
                System.exit(0);
            }
            handled = true;
        } else {
            // Any other key, or a key-up, gets the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Created in initLocationSDK and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            Message msg = mHandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = MSG_LOCATION_FINISH;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Only MSG_LOCATION_FINISH is sent in this class; the START and STOP cases do nothing.
     */
    public final static int MSG_LOCATION_START = 0;
    public final static int MSG_LOCATION_FINISH = 1;
    public final static int MSG_LOCATION_STOP = 2;

    /**
     * The no-argument Handler uses the looper of the creating thread, and overriding
     * dispatchMessage sends every message straight to this switch.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOCATION_START:
                    break;
                case MSG_LOCATION_FINISH:
                    AMapLocation loc = (AMapLocation)msg.obj;
                    // An empty result (a failed fix) leaves the stored address unchanged and sends
                    // nothing; stopLocation runs in both cases.
                    String result = getLocationStr(loc);
                    if(!TextUtils.isEmpty(result)){
                        //更新location
                        MyApplication.setAddress(result);
                        // After the address is stored, a request with the current nick name
                        // follows.
                        sendAddress(MyApplication.getNick_name());
                    }
                    locationClient.stopLocation();
                    break;
                case MSG_LOCATION_STOP:
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns province plus city on success, e.g. "广东省" and "深圳市" give "广东省深圳市"; a non-zero error
     * code gives "", and a null location gives null.
     */
    private synchronized String getLocationStr(AMapLocation location){
        if(null == location) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer address = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(location.getErrorCode() == 0){
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // For the GPS provider the address is added only when the province is non-empty; other
            // providers always append province and city.
            if (location.getProvider().equalsIgnoreCase(
                    android.location.LocationManager.GPS_PROVIDER)) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getSatellites() + "\n");
                // 返回的地址为省份加城市
                if (!TextUtils.isEmpty(location.getProvince())) {
                    address.append(location.getProvince() + location.getCity());
                }
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
                // 返回的地址为省份加城市
                address.append(location.getProvince() + location.getCity());
            }
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        return address.toString();
    }
    /**
     * Sends the nick name as the nick_name query parameter to URLS.CHANGE_NICK.
     */
    private void sendAddress(String nickName){
        HashMap<String, String> params = new HashMap<>();
        params.put("nick_name",nickName);
        AsyncHttp asyncHttp = AsyncHttp.getInstance(this);
        // No bean or parser is passed, and both callbacks are empty, so the reply is never acted
        // on.
        asyncHttp.get(URLS.CHANGE_NICK, null, params, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {

            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }
        });
    }
    public static boolean isForeground = false;
    /**
     * Set to this activity in initChildData and used for dialogs, toasts, intents and image
     * loading.
     */
    private Context context;
    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in initChildData.
        BookAudioPlayManager.getInstance().removePlaySeekListener(this);
        BookAudioPlayManager.getInstance().removeControll(this);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if(dialog != null){
            dialog.dismiss();
        }
        locationClient.onDestroy();
        // The receiver exists only if setMedia has started a download.
        if (downloadReceiver != null) {
            SystemUtil.getLocalBroadCastManager().unregisterReceiver(downloadReceiver);
        }
        ThreadPoolManager.getInstance().cancle();
        super.onDestroy();
    }

    /**
     * 签到提示框
     */
    private Dialog dialog;
    /**
     * Widgets of the check-in dialog; checkAttendance reassigns them each time it builds the
     * dialog, and updateDialog and check() read them later.
     */
    private TextView txt_number_check,txt_oneDay,txt_twoDay,txt_threeDay;
    private ImageButton imageBtn_check;
    private ImageView image_progress,image_oneDay,image_twoDay,image_threeDay;
    /**
     * Builds and shows the check-in dialog; dayCount picks the progress image and count the reward
     * line, e.g. count 3 shows "我的奖品:3张精华卡" with the 3 in red, while count 0 hides the line.
     */
    private void checkAttendance(int dayCount,int count){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_check,null);
        dialog = new Dialog(context,R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        image_progress = (ImageView)view.findViewById(R.id.image_progress);
        ImageView image_close = (ImageView)view.findViewById(R.id.image_close);
        image_oneDay = (ImageView)view.findViewById(R.id.image_oneDay);
        // All three day markers start invisible, and updateDialog then shows at most one of them.
        image_oneDay.setVisibility(View.INVISIBLE);
        image_twoDay = (ImageView)view.findViewById(R.id.image_twoDay);
        image_twoDay.setVisibility(View.INVISIBLE);
        image_threeDay = (ImageView)view.findViewById(R.id.image_threeDay);
        image_threeDay.setVisibility(View.INVISIBLE);
        txt_oneDay = (TextView)view.findViewById(R.id.txt_oneDay);
        txt_twoDay = (TextView)view.findViewById(R.id.txt_twoDay);
        txt_threeDay = (TextView)view.findViewById(R.id.txt_threeDay);
        txt_number_check = (TextView)view.findViewById(R.id.txt_number_check);
        imageBtn_check = (ImageButton)view.findViewById(R.id.imageBtn_check);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(count > 0){
            txt_number_check.setVisibility(View.VISIBLE);
        }else{
            txt_number_check.setVisibility(View.GONE);
        }
        // Needs the fields assigned above, so it runs only after every lookup.
        updateDialog(dayCount);
        txt_number_check.setText(Html.fromHtml("我的奖品:" + "<font color=red>" + count + "</font>"+"张精华卡"));
        imageBtn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses isLogin as of the last onResume; the button is disabled before the request
                // so a second tap cannot send another, and a failed request turns it back on.
                if(isLogin){
                    imageBtn_check.setEnabled(false);
                    check();
                }else {
                    Intent intent = new Intent(context,LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }

            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Converts the 270×360 dp dialog size to pixels for this screen.
        layoutParams.width = UIUtils.dip2px(270, context);
        layoutParams.height = UIUtils.dip2px(360,context);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Handles 0 to 3 days: it sets the progress image, shows that day's marker and colours each
     * day up to dayCount in text1; any other value leaves the views as they are. Example: 2 gives
     * progress_twoday, day one and day two in text1, and only image_twoDay visible.
     */
    private void updateDialog(int dayCount){
        switch (dayCount){
            case 0:
                image_progress.setImageResource(R.mipmap.check_0day);
                break;
            case 1:
                image_progress.setImageResource(R.mipmap.progress_oneday);
                image_oneDay.setVisibility(View.VISIBLE);
                image_twoDay.setVisibility(View.INVISIBLE);
                image_threeDay.setVisibility(View.INVISIBLE);
                txt_oneDay.setTextColor(getResources().getColor(R.color.text1));
                break;
            case 2:
                image_progress.setImageResource(R.mipmap.progress_twoday);
                txt_oneDay.setTextColor(getResources().getColor(R.color.text1));
                txt_twoDay.setTextColor(getResources().getColor(R.color.text1));
                image_oneDay.setVisibility(View.INVISIBLE);
                image_twoDay.setVisibility(View.VISIBLE);
                image_threeDay.setVisibility(View.INVISIBLE);
                break;
            case 3:
                image_progress.setImageResource(R.mipmap.progress_threeday);
                image_oneDay.setVisibility(View.INVISIBLE);
                image_twoDay.setVisibility(View.INVISIBLE);
                image_threeDay.setVisibility(View.VISIBLE);
                txt_oneDay.setTextColor(getResources().getColor(R.color.text1));
                txt_twoDay.setTextColor(getResources().getColor(R.color.text1));
                txt_threeDay.setTextColor(getResources().getColor(R.color.text1));
                break;
        }
    }
    /**
     * 获取初始状态
     */
    private void isCheck(){
        // Code 0 parses the status; code 1 keeps the defaults (not checked, 0, 0); any other code
        // does nothing. Example: code 0 with isCheck true and a logged-in user shows no dialog,
        // while a logged-out user always gets it.
        asyncHttp.get(URLS.IS_CHECK, new DataBaseBean(), null, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                DataBaseBean dataBaseBean = (DataBaseBean) data;
                boolean isChecked = false;
                int checkNum = 0;
                int reward = 0;
                int code = dataBaseBean.getHeader().getCode();
                if (code == 0 || code == 1) {

                    if (code == 0) {
                        if (!TextUtils.isEmpty(dataBaseBean.getData())) {
                            try {
                                JSONObject jsonObject = new JSONObject(dataBaseBean.getData());
                                // getBoolean throws when "isCheck" is missing; the catch then
                                // leaves isChecked false and checkNum 0, so the dialog appears.
                                // optInt gives 0 for a missing field.
                                isChecked = jsonObject.getBoolean("isCheck");
                                checkNum = jsonObject.optInt("check_num");
                                reward = jsonObject.optInt("reward");
                                MyApplication.setUserCheckNumber(checkNum);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    //未登录或已登录未签到时弹出签到框
                    if (!isLogin || isLogin && !isChecked) {
                        checkAttendance(checkNum, reward);
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * 签到
     */
    private  void check(){
        // Code 0 reads the "check" result and the reward; code 1 means login is needed; any other
        // code locks the button and shows the server message.
        asyncHttp.get(URLS.CHECK, new DataBaseBean(), null, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                DataBaseBean dataBaseBean = (DataBaseBean) data;
                if (dataBaseBean != null) {
                    int code = dataBaseBean.getHeader().getCode();
                    if (code == 0) {
                        int check_num = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(dataBaseBean.getData());
                            String check = jsonObject.optString("check");
                            if (!TextUtils.isEmpty(check)) {
                                // "success" locks the button in its checked look and moves the
                                // progress to the new check_num; "fail" turns the button back on
                                // for another try.
                                if ("success".equals(check)) {
                                    imageBtn_check.setImageResource(R.mipmap.check_btn_has);
                                    imageBtn_check.setEnabled(false);
                                    check_num = jsonObject.optInt("check_num");
                                    updateDialog(check_num);
                                    MyApplication.setUserCheckNumber(check_num);
                                } else if ("fail".equals(check)) {
                                    imageBtn_check.setEnabled(true);
                                }
                            }
                            // The reward line is refreshed from this reply and hidden when the
                            // reward is 0 or absent.
                            int reward = jsonObject.optInt("reward");
                            if(reward > 0){
                                txt_number_check.setText(Html.fromHtml("我的奖品:" + "<font color=red>" + reward + "</font>"+"张精华卡"));
                                txt_number_check.setVisibility(View.VISIBLE);
                            }else{
                                txt_number_check.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }else if(1 == code){
                        Intent intent = new Intent(context,LoginActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }else {
                        imageBtn_check.setImageResource(R.mipmap.check_btn_has);
                        imageBtn_check.setEnabled(false);
                        Toast.makeText(context, dataBaseBean.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                // A network failure re-enables the button so the user can retry.
                imageBtn_check.setEnabled(true);
                showToast(errorMsg);
            }
        });
    }
    /**
     * 请求是否需要下载APK
     */
    private void requestDownLoadApk(String url){
        // Sends app_id and the installed version; a failure to read package info is caught here
        // and skips the request.
        try{
            AsyncHttp asyncHttp = AsyncHttp.getInstance(this);
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("app_id","oral_english");
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                // Only the part before the first "-" is sent, e.g. "2.3.1-beta" becomes "2.3.1".
                if(versionName.contains("-")){
                    versionName = versionName.split("-")[0];
                }
            }
            params.put("app_ver",versionName);
            // The failure callback is empty, so after a network error neither the update dialog
            // nor the check-in query follows.
            asyncHttp.get(url, new VersionBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {
                @Override
                public void onSuccess(List<String> cookies, Object data) {
                    VersionBean versionBean = (VersionBean)data;
                    boolean isNeedUpdate = false;
                    String app_ver = versionBean.getApp_ver();
                    // A missing version, or the literal text "null", counts as no update.
                    if(!TextUtils.isEmpty(app_ver) && !"null".equals(app_ver)){
                        // A positive result means the server's version is newer than
                        // SystemUtil.getVersion(context).
                        int version_compare = compareVersion(app_ver, SystemUtil.getVersion(context));
                        int is_update = Integer.parseInt(versionBean.getIs_update());
                        // The update dialog replaces the check-in query; isCheck runs only when no
                        // update is offered.
                        if(version_compare > 0 && is_update > 0){
                            showUpdateDialog(versionBean.getApp_url(), versionBean.getApp_desc(),versionBean.getIs_update());
                            isNeedUpdate  = true;
                        }
                    }
                    //APK不需要更新
                    if(!isNeedUpdate){
                        isCheck();
                    }
                }

                @Override
                public void onFailer(List<String> cookies, String errorMsg) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated numbers left to right, with missing parts read
     * as 0: "1.2.10" vs "1.2.9" gives 1, and "1.2" vs "1.2.0" gives 0. Integer.parseInt throws
     * NumberFormatException on a non-numeric part.
     */
    private int compareVersion(String a, String b) {
        // If either side has no dot, the dots are removed from both and each is compared as one
        // number, e.g. "1.2" vs "255" becomes 12 vs 255, giving -1.
        if (!a.contains(".") || !b.contains(".")) {
            // 不带点的版本号（如 "255"）按连写的数字比较
            a = a.replaceAll("\\.", "");
            b = b.replaceAll("\\.", "");
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Not cancelable, so only its buttons close it; is_Update comes in as the string that
     * requestDownLoadApk also parsed as an int.
     */
    protected void showUpdateDialog(final String apkUrl, String desc,final String is_Update){
        try{
            new AlertDialog.Builder(context)
                    .setTitle("升级提示")
                    .setMessage(desc)
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "升级" hands the APK URL to DownLoadAPK, which downloads it with the
                            // launcher icon.
                            DownLoadAPK downLoadAPK = new DownLoadAPK(context,apkUrl, R.mipmap.ic_launcher);
							downLoadAPK.downloadSingle();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //非强制更新
                            if("1".equals(is_Update)){
                                dialogInterface.cancel();
                            }else if("2".equals(is_Update)){
                                System.exit(0);
                            }
                        }
                    }).setCancelable(false).show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void notificationUserLogin() {
        super.notificationUserLogin();
        // After the base handling, check-in status is queried again so the dialog fits the new
        // login.
        isCheck();
    }

    @Override
    protected void notificationUserLogout() {
        // baseContext is checked before the player widgets are reset to the idle look.
        if(baseContext != null){
            image_logo.clearAnimation();
            image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
            image_bottom_dive.setVisibility(View.INVISIBLE);
            image_logo.setImageResource(R.mipmap.icon_logo);
        }
        super.notificationUserLogout();
    }

    @Override
    public void start() {
        // Acts only when the manager has current play parameters; it keeps them, shows the playing
        // icon, spins the logo and loads the cover into it.
        if(BookAudioPlayManager.getInstance().getCurrentPlayParam() != null){
            bookPlayParam = BookAudioPlayManager.getInstance().getCurrentPlayParam();
            image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
            image_logo.startAnimation(operatingAnim);
            new ImageLoad().loadImage(baseContext, image_logo, bookPlayParam.getCoverUrl(), false);
        }
    }

    @Override
    public void pause() {
        // Switches to the paused icon and stops the spinning, leaving the cover visible.
        if(image_bottom_dive != null){
            image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
            image_logo.clearAnimation();
            image_logo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void next(BookPlayParam bookPlayParam) {
        // Plays the given chapter from local files, or starts its download when they are missing.
        setMedia(bookPlayParam,true);
    }

    @Override
    public void previer(BookPlayParam bookPlayParam) {
        setMedia(bookPlayParam,true);
    }

    @Override
    public void stop() {
        // Back to the idle look: the app logo returns and the play button is hidden.
        if(image_bottom_dive != null){
            image_logo.clearAnimation();
            image_bottom_dive.setImageResource(R.mipmap.icon_dibuzhanting);
            image_bottom_dive.setVisibility(View.INVISIBLE);
            image_logo.setImageResource(R.mipmap.icon_logo);
            image_logo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void completion() {

     }

    @Override
    public void noticePlaySeek(int auto_id, int time, double percent) {
        if(baseContext != null){
            image_logo.setVisibility(View.GONE);
            image_bottom_dive.setVisibility(View.VISIBLE);
            boolean isNeedSetData = false;
            if(bookPlayParam == null && BookAudioPlayManager.getInstance().getCurrentPlayParam() != null){
                bookPlayParam = BookAudioPlayManager.getInstance().getCurrentPlayParam();
                isNeedSetData = true;
            }else if(bookPlayParam != null && BookAudioPlayManager.getInstance().getCurrentPlayParam() != null && bookPlayParam.getAuto_id() != BookAudioPlayManager.getInstance().getCurrentPlayParam().getAuto_id()){
                bookPlayParam = BookAudioPlayManager.getInstance().getCurrentPlayParam();
                isNeedSetData = true;
            }

            if(isNeedSetData){
                new ImageLoad().loadImage(baseContext, image_logo, bookPlayParam.getCoverUrl(), false);

            }
        }
    }

    /**
     * A non-empty value shows it as the title and hides the three shortcut views; null or empty
     * restores them and clears the title.
     */
    private void setTopBarContent(String value) {
        if (!TextUtils.isEmpty(value)) {
            text_title.setText(value);
            text_title.setVisibility(View.VISIBLE);
            relay_search.setVisibility(View.GONE);
            image_jilu.setVisibility(View.GONE);
            image_download.setVisibility(View.GONE);
        } else {
            relay_search.setVisibility(View.VISIBLE);
            image_jilu.setVisibility(View.VISIBLE);
            image_download.setVisibility(View.VISIBLE);
            text_title.setText("");
            text_title.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks one chapter's download via local broadcasts and reacts only when both tushu_id and
     * auto_id match the chapter it was created for; other states are ignored.
     */
    class DownloadReceiver extends BroadcastReceiver {

        BookPlayParam bookPlayerParam;

        public DownloadReceiver(BookPlayParam bookPlayParam) {
            this.bookPlayerParam = bookPlayParam;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (!TextUtils.isEmpty(intent.getAction())) {
                    if (intent.getAction().equals("com.dalsaza.download")) {
                        BookChaptersBean downloadObject = (BookChaptersBean) intent.getSerializableExtra("data");
                        if (bookPlayerParam != null && downloadObject != null) {
                            if (downloadObject.getTushu_id() == bookPlayerParam.getTushu_id() && downloadObject.getAuto_id() == bookPlayerParam.getAuto_id()) {
                                switch (downloadObject.getState()) {
                                    // 下载中
                                    case 1:
                                        // Swaps the mini player for the progress ring and shows
                                        // the reported progress.
                                        if (pb_progressbar_download != null) {
                                            pb_progressbar_download.setVisibility(View.VISIBLE);
                                            image_bottom_dive.setVisibility(View.GONE);
                                            image_logo.setVisibility(View.GONE);
                                            pb_progressbar_download.setProgress(downloadObject.getProgress());
                                        }
                                        break;
                                    // 下载完成
                                    case 3:
                                        if (pb_progressbar_download != null) {
                                            pb_progressbar_download.setVisibility(View.GONE);
                                            image_bottom_dive.setVisibility(View.VISIBLE);
                                            image_logo.setVisibility(View.VISIBLE);
                                        }
                                        // Unregisters itself before replaying, so later broadcasts
                                        // are no longer handled by it.
                                        SystemUtil.getLocalBroadCastManager().unregisterReceiver(this);
                                        // Tries playback again; if the files are still missing,
                                        // setMedia queues another download.
                                        setMedia(bookPlayerParam, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ring shown instead of the mini player while a chapter downloads.
     */
    private RoundProgressBar pb_progressbar_download;
    /**
     * At most one receiver is registered at a time; setMedia replaces it and onDestroy unregisters
     * it.
     */
    private DownloadReceiver downloadReceiver;

    /**
     * Returns true only when the local file exists; when the chapter also has lyrics and an audio
     * time, the decrypted copy must exist too, and only then is the book prepared (and started if
     * isPlay). If lyrics or time are empty, the result stays true but nothing is prepared.
     */
    private boolean setMedia(BookPlayParam bookPlayParam, boolean isPlay) {
        boolean returnValue = false;
        if (!TextUtils.isEmpty(bookPlayParam.getLocalpath())) {
            File sourceFile = new File(bookPlayParam.getLocalpath());
            returnValue = sourceFile.exists();
            if (returnValue) {
                if (!TextUtils.isEmpty(bookPlayParam.getLrc()) && !TextUtils.isEmpty(bookPlayParam.getAudio_time()))
                {
                    //判断解密后的音频文件是否存在
                    sourceFile = new File(bookPlayParam.getLocalpath().replace(".en5", ""));
                    returnValue = sourceFile.exists();
                    if (returnValue) {
                        BookAudioPlayManager.getInstance().prepareAudioBook(bookPlayParam, baseContext);
                        if (isPlay) {
                            BookAudioPlayManager.getInstance().start();
                        }
                    }
                }
            }
        }
        // Fallback: the paused look with the cover, then a download when the chapter has an audio
        // URL and both its chapter and book rows are found in the local database.
        if (!returnValue) {
            image_bottom_dive.setImageResource(R.mipmap.icon_dibubofang);
            image_logo.clearAnimation();
            new ImageLoad().loadImage(context, image_logo, bookPlayParam.getCoverUrl(), false);
            if (!TextUtils.isEmpty(bookPlayParam.getAudio_url())) {
                BookChapterDao bookChapterDao = new BookChapterDao();
                // The chapter row is looked up by tushu_id and auto_id, then the book by the
                // chapter's tushu_id; DownloadData needs both.
                BookChaptersBean chaptersBean = bookChapterDao.getChapter(bookPlayParam.getTushu_id(), bookPlayParam.getAuto_id());
                if (chaptersBean != null) {
                    BookInfoDao bookInfoDao = new BookInfoDao();
                    BookInfoBean infoBean = bookInfoDao.queryBoookByTushuId(chaptersBean.getTushu_id());
                    if (infoBean != null) {
                        DownloadData downloadData = new DownloadData(infoBean, chaptersBean);
                        if (downloadData != null && pb_progressbar_download != null) {
                            pb_progressbar_download.setVisibility(View.VISIBLE);
                            image_bottom_dive.setVisibility(View.GONE);
                            image_logo.setVisibility(View.GONE);
                            // The previous receiver is unregistered first, so an earlier chapter's
                            // progress no longer drives the ring.
                            if (downloadReceiver != null) {
                                SystemUtil.getLocalBroadCastManager().unregisterReceiver(downloadReceiver);
                            }
                            downloadReceiver = new DownloadReceiver(bookPlayParam);
                            IntentFilter intentFilter = new IntentFilter("com.dalsaza.download");
                            SystemUtil.getLocalBroadCastManager().registerReceiver(downloadReceiver, intentFilter);
                            // The task goes into the static initThreads list before the service is
                            // started with "action_init_download_list".
                            DownloadService.initThreads.add(downloadData);
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.setAction("action_init_download_list");
                            context.startService(intent);
                        }
                    }
                }
            }
        }
        return returnValue;
    }
}
