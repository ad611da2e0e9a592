/*
 * Gathers the server addresses the app calls and a parallel set of integer interface codes, all as
 * public static constants. Some addresses are built by prefixing a path with the private BASE_URL,
 * and the rest are full addresses on other hosts. Every value is a constant expression, so the
 * compiler copies it into calling classes, and changing one means recompiling its users.
 */
package com.dalsaza.project.json;

public class DalsaZaURL {
	public static final String CHANGE_PWD="http://m.appsite.example/user/changePassword";
	public static final String DISCOVER="http://m.appsite.example/find";
	public static final String MSG="http://m.appsite.example/notice";
	/**
	 * BASE_URL is the prefix for USER_REGISTER through CLINET_VERSION_UPDATE, except Category, so
	 * changing it moves all of those at once. For example, SEARCH_LIST becomes the new prefix
	 * followed by weibo/search.
	 */
	private static final String BASE_URL="http://api.appsite.example/";
	public static final String MAIL_LOGIN = "http://api.appsite-alt.example/user/maillogin";
	/**
	 * Banner and BANNERS hold the same string, so either one reaches the same endpoint.
	 */
	public static final String Banner="http://m.appsite.example/find/banner";
	public final static String USER_REGISTER=BASE_URL+"user/regmail"; 
	public final static String USER_REGISTER_WEIBO=BASE_URL+"user/wbreg";
	public final static String USER_LOGIN_WEIBO=BASE_URL+"user/wblogin";
	public final static String USER_BUY_VIP=BASE_URL+"user/buy";
	public final static String SEARCH_KEYWORDS_LIST=BASE_URL+"weibo/popkeywords";
	public final static String SEARCH_LIST=BASE_URL+"weibo/search";
	public final static String FAVORITE_WEIBO=BASE_URL+"weibo/favorite";
	public final static String NOTIFY_LIST=BASE_URL+"ad/notice";
	public final static String USER_FEEDBACK=BASE_URL+"util/feedback";
	public final static String APP_LIST=BASE_URL+"ad/app";
	public final static String CooperatingAd=BASE_URL+"weibo/GetCooperatingAd";
	/**
	 * Unlike its neighbours, Category is a full address rather than BASE_URL plus a path.
	 */
	public final static String Category="http://m.appsite.example/category";
	public final static String IS_VALID=BASE_URL+"user/CheckVaild";
	public final static String PROPS=BASE_URL+"ad/props";
	public final static String CLINET_VERSION_UPDATE=BASE_URL+"clientinterface/version_check";
	public static final String BANNERS = "http://m.appsite.example/find/banner";
	public static final String LOGIN_MOBILE = "http://m.appsite.example/user/loginMobile";
	public static final String REG_MOBILE = "http://m.appsite.example/user/regMobile";
	public static final String WEIBO_LIST = "http://m.appsite.example/weiboes/getWeiboes";
	public static final String WEIBOREAD = "http://m.appsite.example/weiboes/getWeiboesById";
	/**
	 * WEIBOMODEL holds exactly the same string as WEIBOREAD.
	 */
	public static final String WEIBOMODEL = "http://m.appsite.example/weiboes/getWeiboesById";
	public static final String FORGET_PWD = "http://m.appsite.example/user/forgetPassword";
	public static final String GET_MOBILE_CODE = "http://m.appsite.example/user/getMobileCode";
	//手机会员
	public static final String PHONE_LOGIN = "http://api2.appsite.example/user/loginMobile";
	/**
	 * These three share path names with LOGIN_MOBILE, REG_MOBILE and GET_MOBILE_CODE but use a
	 * different host, so choosing one set over the other decides which server answers.
	 */
	public static final String PHONE_REGIST = "http://api2.appsite.example/user/regMobile";
	public static final String PHONE_YANZM = "http://api2.appsite.example/user/getMobileCode";
	
	
	/**
	 * The codes run from 1 to 23 with no gaps or repeats, and nothing in this class ties a code to
	 * its address, so a new code takes 24 to stay unique.
	 */
	public final static int INTERFACE_CODE_USER_REGISTER=1;
	public final static int INTERFACE_CODE_USER_REGISTER_WEIBO=2;
	public final static int INTERFACE_CODE_USER_LOGIN=3;
	public final static int INTERFACE_CODE_USER_LOGIN_WEIBO=4;
	public final static int INTERFACE_CODE_USER_BUY_VIP=5;
	public final static int INTERFACE_CODE_WEIBO_LIST=6;
	public final static int INTERFACE_CODE_SEARCH_KEYWORDS_LIST=7;
	public final static int INTERFACE_CODE_SEARCH_LIST=8;
	public final static int INTERFACE_CODE_FAVORITE_WEIBO=9;
	public final static int INTERFACE_CODE_NOTIFY_LIST=10;
	public final static int INTERFACE_CODE_USER_FEEDBACK=11;
	public final static int INTERFACE_CODE_APP_LIST=12;
	public final static int INTERFACE_CODE_BANNER=13;
	public final static int INTERFACE_CODE_CooperatingAd=14;
	public final static int INTERFACE_CODE_Category=15;
	public final static int INTERFACE_CODE_IS_VALID=16;
	
	public final static int INTERFACE_CODE_PROPS=17;
	
	//手机登陆和注册
	public final static int INTERFACE_CODE_PHONE_REGIST=18;
	/**
	 * Register is 18 and login is 19, which is the reverse of the declaration order of the
	 * matching addresses above, so match codes by name, not by position.
	 */
	public final static int INTERFACE_CODE_PHONE_LOGIN=19;
	public final static int INTERFACE_CODE_PHONE_YANZM=20;
	
	public final static int INTERFACE_CODE_BANNERS=21;
	public final static int INTERFACE_CODE_DISCOVER=22;
	public final static int INTERFACE_CODE_WEIBOMODEL=23;
}
