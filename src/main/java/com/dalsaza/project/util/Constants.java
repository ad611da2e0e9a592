/*
 * Shared keys and codes: third-party app credentials, Handler message codes for the payment flows,
 * intent and preference keys, payment response codes, broadcast actions and advertisement type
 * numbers.
 */
package com.dalsaza.project.util;

public class Constants {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_API_KEY = "YOUR_WX_API_KEY";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String WX_PAY_CALLBACK_FLAG = "WX_PAY_SUCCESS_FLAG";
    /**
     * Handler what codes used by PayUtil. The WeChat and Alipay values 1 to 6 are all distinct, so
     * one Handler can switch on both groups together.
     */
    public static final int WX_PAY_SUCCESS = 6;
    public static final int WX_PAY_ORDER_INFO = 3;

    public static final String ZFB_PAY_SUCCESS_FLAG = "ZFB_PAY_SUCCESS_FLAG";
    public static final int ZFB_PAY_SUCCESS = 5;
    public static final int ZFB_PAY_ORDER_INFO = 2;
    public static final int ZFB_PAY_FLAG = 1;
    public static final int ZFB_PAY_STATUS = 4;

    public static final int FINISH_ACTIVITY = 999;

    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "user_token";
    public static final String PAY_SUCCESS_FLAG = "PAY_SUCCESS_FLAG";
    /**
     * 500 is also the value of PAY_RESP_SERVICE_FAIL, so the two cannot be told apart when
     * compared against the same int.
     */
    public static final int PAY_SUCCESS = 500;

    public static final String PLATFORM_SINA = "sina";
    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String PLATFORM_QQ = "qq";

    public final static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";// 新浪微博App Key
    public final static String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";// 对应的App Secret
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_APP_KRY = "YOUR_TENCENT_APP_KEY";


    /**
     * Result codes from the payment SDKs and the server mixed in one group; the Alipay value 8000
     * means still confirming, not success.
     */
    public static final int PAY_RESP_SUCCESS = 0;//支付成功
    public static final int PAY_RESP_DETAIL_ZFB = 8000;//支付宝支付结果确认中
    public static final int PAY_RESP_SUCCESS_ZFB = 9000;//支付宝支付成功
    public static final int PAY_RESP_FAIL = -1;//支付失败
    public static final int PAY_RESP_CANCEL = -2;//取消支付
    public static final int PAY_RESP_FAIL_L = 400;
    public static final int PAY_RESP_NO_LIST = 404;//不存在订单
    public static final int PAY_RESP_NO_LOGIN = 401;//未登陆
    public static final int PAY_RESP_SERVICE_FAIL = 500;//服务器错误
    public static final int PAY_RESP_SUCCESS_e = 200;//支付成功

    /**
     * Broadcast action strings; senders and receivers must use these exact values for a receiver
     * to match.
     */
    public static final String action_subcribe_author = "com.juesheng.subcribeauthor";
    public static final String action_subcribe_book = "com.juesheng.subcribebook";
    public static final String action_login = "com.juesheng.login.action";
    public static final String action_logout = "com.juesheng.logout.action";
    public static final String action_pay_card = "com.juesheng.paycard";

    /**
     * Key name for a level id value; like USER_ID and USER_TOKEN it is a key, not the value
     * itself.
     */
    public final static String LEVEL_ID= "level_id";


    /**
     * 广告类型 1-内容分类；2-更多；3-搜索；4-搜索结果；5-图书；6-开机
     */
    public static final int AD_TYPE_NEIRONGFENLEI = 1;
    public static final int AD_TYPE_GENGDUO = 2;
    public static final int AD_TYPE_SOUSUO = 3;
    public static final int AD_TYPE_SOUSUO_JIEGUO = 4;
    public static final int AD_TYPE_TUSHU = 5;
    public static final int AD_TYPE_KAIJI = 6;
}
