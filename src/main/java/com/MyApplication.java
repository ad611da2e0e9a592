/*
 * Sets up the whole process and gives every screen a static key-value store for the signed-in
 * user. onCreate saves the singleton and loads a shared typeface. It then starts the database,
 * broadcast, push, folder and sync-asset helpers, and finally configures the ad, analytics and
 * share libraries. Every static setter and getter reads or writes one private preferences file,
 * named by SP_INFO, through the saved instance, so none of them work before onCreate has run. The
 * day/night flag lives only in a static field and is never persisted.
 */
package com;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalsaza.project.db.DatabaseHelper;
import com.dalsaza.project.util.ChannelUtil;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.youdao.sdk.common.YouDaoAd;

import java.io.IOException;

public class MyApplication extends Application{
    /**
     * Typeface built once from an asset font in onCreate. It is null until then, so views must
     * read it only after the application has started.
     */
    public static Typeface face;
    /**
     * Set at the start of onCreate. Every static preference helper dereferences it, so calling any
     * of them earlier throws NullPointerException.
     */
    private static MyApplication instance;
    /**
     * Held in memory only. It starts as false in each new process because nothing saves it.
     */
    private static boolean isDayModel;
    public static final MyApplication getInstance() {
        return instance;
    }
	@Override
	public void onCreate() {
		super.onCreate();
        // Assigned first because initialize() passes this static to SystemUtil, and the preference
        // helpers read it.
        instance = this;
        face = Typeface.createFromAsset(getAssets(),"fonts/simkai.ttf");
        DatabaseHelper.initDBHelper(this);

        //初始化广播管理器
        SystemUtil.initBroadcastManager(this);
        JPushInterface.setDebugMode(false);    //设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
        // Runs the folder and asset setup before the ad, analytics and share libraries are
        // configured.
        initialize();
        /**
         * 初始化有道广告的配置
         */

        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);
        /**
         * 注册友盟分析的信息
         */
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY",
                ChannelUtil.getChannel(this));
        // Analytics start with the channel string that ChannelUtil returns, so each report carries
        // this build's channel.
        MobclickAgent.startWithConfigure(config);
        /**
         * 初始化友盟分享的东西
         */
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Config.REDIRECT_URL="http://www.weibo.com";
        // Obtains the share API instance only after the platform keys and the redirect value above
        // are set.
        UMShareAPI.get(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    public static boolean isDayModel() {
        return isDayModel;
    }

    public static void setIsDayModel(boolean isDayModel) {
        MyApplication.isDayModel = isDayModel;
    }
	/**
	 * Synchronized on the application object, so concurrent callers run folder creation, asset
	 * sync and system init one at a time. If listing the sync asset folder throws IOException,
	 * only the asset step is skipped: the error is printed and SystemUtil.initSysterm still runs.
	 */
	public synchronized void initialize(){
		FileUtil.createMHFolder();
		try {
			// Holds the names of the entries directly inside the assets folder sync. An empty
			// folder gives an empty array.
			String lists[] = getResources().getAssets().list("sync");
			FileUtil.createMHSphinx(lists);
		} catch (IOException e) {
			e.printStackTrace();
		}

        SystemUtil.initSysterm(instance);
	}

    /**
     * File name for every key below. Each setter writes with commit, which writes to disk
     * synchronously; its boolean result is ignored.
     */
    public final static String SP_INFO = "info";//保存用户信息的XML，key：value...

    public final static String USER_NAME = "user_name"; //用户名称
    public final static String USER_PHONE = "user_phone"; //用户手机号
    public final static String USER_PWD = "user_pwd"; //用户密码
    public final static String SHOW_GUIDE = "show_guide"; //是否显示引导界面
    public final static String SHOW_SHARE_GUIDE = "show_share_guide"; //是否显示分享引导界面
    public final static String USER_CHECK_NUMBER = "user_check_number"; //用户查看次数
    public final static String HEADER_IMG_URL = "header_img_url"; //用户头像地址

    public final static String USER_COOKIE = "user_cookie"; //eetk
    public final static String ISLOGIN = "is_login"; //是否登录

    public final static String ADDRESS = "address";
    public final static String HEAD_LOCAL_PATH = "localPathForUser";

    /**
     * 保存用户cookies
     */
    public static void setCookies(String value){
        // Opens the private file on every call. The platform caches one object per file name, so
        // repeated calls return the same instance.
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        sp.edit().putString(USER_COOKIE, value).commit();
    }
    /**
     *获取用户的cookies
     */
    public static String getCookies(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        // Returns an empty string when no cookie was saved. BaseActivity sends this value as the
        // eetk cookie on every resume.
        return sp.getString(USER_COOKIE, "");

    }
    /**
     * 保存用户查看的次数
     */
    public static void  setUserCheckNumber(int value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        sp.edit().putInt(USER_CHECK_NUMBER,value).commit();
    }
    /**
     * 获取用户查看的次数
     */
    public static int  getUserCheckNumber(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        // Returns 0 when the count was never set.
        return sp.getInt(USER_CHECK_NUMBER,0);
    }
    /**
     * 是否显示引导界面
     */
    public static void setShowGuide(boolean isShow){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_GUIDE,isShow).commit();
    }
    public static boolean getShowGuide(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        // Returns false when the flag was never written, so a fresh install reads false until
        // setShowGuide(true) is called.
        return sp.getBoolean(SHOW_GUIDE,false);
    }

    /**
     * 是否显示分享引导界面
     */
    public static void setShowShareGuide(boolean isShow){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_SHARE_GUIDE,isShow).commit();
    }
    public static boolean getShowShareGuide(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        return sp.getBoolean(SHOW_SHARE_GUIDE,false);
    }

    /**
     * 保存用户手机号
     */
    public static void setPhone(String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        Log.e("Application", "setPhone value is "+value);
        sp.edit().putString(USER_PHONE,value).commit();
    }

    /**
     * 获取用户手机号
     */
    public static String getPhone(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        // Falls back to the label "登录" rather than an empty string, so callers cannot test for an
        // empty string to detect a missing phone number.
        return sp.getString(USER_PHONE,"登录");
    }
    /**
     * 保存用户密码
     */
    public static void setPWD(String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        sp.edit().putString(USER_PWD,value).commit();
    }

    /**
     * 获取用户密码
     */
    public static String getPWD(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        return sp.getString(USER_PWD,"");
    }

    /**
     * 保存用户名
     */
    public static void setNick_name(String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        sp.edit().putString(USER_NAME,value).commit();
    }

    /**
     * 获取用户名
     */
    public static String getNick_name(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        // Falls back to the label "个人信息" when no name is stored, not an empty string.
        return sp.getString(USER_NAME,"个人信息");
    }

    /**
     * 保存用户头像地址
     */
    public static void setheader_img(String phone,String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        Log.e("Application","MyApplication"+" setheader_img phone is "+phone+" value is :"+value);
        // The key is the phone value itself, not a constant, so each phone number gets its own
        // entry in the file.
        sp.edit().putString(phone,value).commit();
    }

    /**
     * 获取用户头像
     */
    public static String getheader_img(String phone){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        // Empty string when nothing is stored under that phone.
        String value = sp.getString(phone,"");
        Log.e("Application","MyApplication"+" getheader_img phone is "+phone+" value is "+value);
        return value;
    }
    /**
     * 保存用户登录状态
     */
    public static void setLoginState(Boolean value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        sp.edit().putBoolean(ISLOGIN,value).commit();
    }
    /**
     * 获取用户登录状态
     */
    public static Boolean getLoginState(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        // Read as a primitive, so this never returns null despite the Boolean type. A missing key
        // means false.
        return sp.getBoolean(ISLOGIN,false);
    }

    /**
     * 保存地址
     */
    public static void setAddress(String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        sp.edit().putString(ADDRESS,value).commit();
    }
    /**
     * 获取地址
     */
    public static String getAddress(){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        return sp.getString(ADDRESS,"");
    }

    /**
     * 保存本地地址头像地址
     */
    public static void setHeadLocalPath(String phone,String value){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO, MODE_PRIVATE);
        // Stored under the phone string itself as the key, like setheader_img.
        sp.edit().putString(phone,value).commit();
    }

    /**
     * 获取本地用户头像地址
     */
    public static String getHeadLocalPath(String phone){
        SharedPreferences sp = instance.getSharedPreferences(SP_INFO,MODE_PRIVATE);
        return sp.getString(phone,"");
    }
}
