/*
 * Central table of the backend endpoint addresses used by the app's HTTP calls. Every endpoint is
 * built by string concatenation from one base address, read once at class load from the
 * "backend.url" system property with a built-in fallback, and the book-related endpoints add the
 * "/tushuV6" segment between the base and their own path. Because all of this happens during
 * static initialization, the property must be set before any code first touches URLS, and later
 * changes to it are ignored. Some constants resolve to the same path; for example, both
 * payment-result constants end in "/queryPayResult", so one server route answers both. Callers
 * read the fields directly, and the single method only exposes the base.
 */
package com.dalsaza.project.util;

/**
 * All fields are static final, so their values are fixed once the class has initialized. Field
 * order matters: each endpoint reads BASE_URL, which must be assigned above it or the compiler
 * rejects the forward reference.
 */
public class URLS {

    /**
     * This is a compile-time constant, so javac inlines it into every class that reads it;
     * flipping it means recompiling those callers, not just this class.
     */
    public static final boolean isDebug = false;
    /**
     * The value is read with System.getProperty and a default. Keep a trailing slash in any value
     * supplied, since most paths below, such as "user/feedback", start without one. For example, a
     * base "X/" plus "user/feedback" gives "X/user/feedback".
     */
    private static final String BASE_URL = System.getProperty("backend.url", "http://backend.example/");

    /**
     * Returns the base captured at class initialization rather than re-reading the property. That
     * keeps it consistent with every endpoint constant even if backend.url changes afterwards.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * As a compile-time constant this segment is folded into each concatenation, while BASE_URL is
     * joined at run time. Changing it moves every book endpoint at once.
     */
    private static final String TUSHU_URL = "/tushuV6";

    /**
     * The two ad endpoints follow the base + segment + path pattern shared by all TUSHU_URL
     * constants.
     */
    public static final String  GET_AD = BASE_URL  + TUSHU_URL+ "/getAd";
    public static final String  RECORDER_AD_CLICK = BASE_URL  + TUSHU_URL+ "/recordAdClick";


    /**
     * This is the first of the endpoints that append a relative path straight to the base, with no
     * book segment.
     */
    public static final String WEIBO_LIST = BASE_URL + "weibo/getWeiboes";

    /**
     * Relative paths like this carry no leading slash, so the base's trailing slash is the only
     * separator between host and path.
     */
    public static final String USER_FEEDBACK = BASE_URL + "user/feedback";

    /**
     * 首页广告栏目
     */
    public static final String Banner = BASE_URL + "index/banner";

    /**
     * 首页栏目
     */
    public static final String Category = BASE_URL + "index/category";

    /**
     * The category book list lives under the book segment, unlike the neighbouring Banner and
     * Category paths, which hang directly off the base.
     */
    public static final String CategoryBook = BASE_URL + TUSHU_URL + "/cateList";

    /**
     * 手机注册
     */
    public static final String PHONE_REGIST = BASE_URL +  "user/regMobile";

    /**
     * 手机登陆
     */
    public static final String PHONE_LOGIN = BASE_URL + "user/loginMobile";

    public static final String LOGIN_CODE = BASE_URL + "/user/getLoginMobileCode";

    /**
     * 首页发现
     */
    public static final String DISCOVER = BASE_URL + "index/find";

    /**
     * 产品信息
     */
    public static final String PRODUCT_DETAIL = BASE_URL + "weibo/getWeiboesById";


    /**
     * 消息
     */
    public static final String MSG = BASE_URL + "index/notice";
    /**
     * 更新未读状态为已读
     */
    public static final String UPDATE_STATE_MSG = BASE_URL + "index/notice_read";
    /**
     * 修改密码
     */
    public static final String CHANGE_PWD = BASE_URL +"user/changeLoginUserPassword";
    /**
     * 忘记密码
     */
    public static final String FORGET_PWD = BASE_URL + "user/forgetPassword";

    /**
     * 第三方信息
     */
    public static final String THIRD_PARTION_INFO = BASE_URL + "user/thirdPartUserInfo";
    /**
     * 第三方登陆
     */
    public static final String THIRD_PARTION_LOGIN = BASE_URL + "user/thirdPartLogin";

    /**
     * 获取app更新信息
     */
    public static final String DOWNLOAD_APK = BASE_URL + "index/getUpdateInfo";

    //====================以下是图书版接口======================================
    public static final String BOOKSTORE_MAIN = BASE_URL  + TUSHU_URL+ "/index";

    //====================我听过的接口======================================
    public static final String RECODER_AUDIO_HISTORY = BASE_URL  + TUSHU_URL+ "/recordAudioHistory";

    //====================我的订阅的接口======================================
    public static final String SUBSCRIBE_MAIN = BASE_URL  + TUSHU_URL+ "/myBook";

    //====================删除历史记录接口======================================
    public static final String DELETE_HISTORY = BASE_URL  + TUSHU_URL+ "/removeAudioHistory";


    //====================HISTORY_MAIN接口======================================
    public static final String GET_HISTORY = BASE_URL  + TUSHU_URL+ "/audioHistoryListByItem";


    //====================分享获得积分次数======================================
    public static final String GET_SHARE_REWARD_TIMES = BASE_URL  + TUSHU_URL+ "/shareRewardTimes";


    //====================分享获得积分======================================
    public static final String GET_SHARE_REWARD = BASE_URL+TUSHU_URL+ "/getShareReward";


    //====================某个类别的图书列表显示=============================
    public static final String SHOW_BOOK_LIST = BASE_URL + TUSHU_URL + "/cateBookList";


    //====================搜索热门关键字======================================
    public static final String HOT_SEARCH_KEY = BASE_URL + TUSHU_URL + "/hotSearch";


    //====================某个作者图书列表======================================
    public static final String AUTHOR_BOOK_LIST = BASE_URL + TUSHU_URL + "/authorbook_list";

    //====================图书搜索接口======================================
    public static final String BOK_SEARCH = BASE_URL + TUSHU_URL + "/search";



    //====================已订阅作者的最新更新======================================
    public static final String GET_SUBSCIBE_AUTHORS = BASE_URL + TUSHU_URL + "/user_subscribe";

    //====================获取当前订阅作者的图书最新更新======================================
    public static final String GET_SUBAUTHOR_BOOK = BASE_URL + TUSHU_URL + "/author_updatechapter";


    //====================订阅或取消订阅作者======================================
    public static final String SUBSCIBE_AUTHORS = BASE_URL + TUSHU_URL + "/subscribe_author";

    /**
     * 头像上传
     */
    public static final String AVATAR_UPLOAD = BASE_URL + "user/uploadHeaderImg";

    /**
     * 头像下载
     */
    public static final String AVARTAR_DONLOAD = BASE_URL + "user/getHeaderImg";

    /**
     * 获取图书信息
     */
    public static final String BOOK_INFO = BASE_URL + TUSHU_URL + "/bookinfoWithChapter";

    /**
     * 购买图书
     */
    public static final String BUY_BOOK = BASE_URL + TUSHU_URL + "/buyBook";

    /**
     * 推荐订阅作者
     */
    public static final String RECOMMEND_AUTHOR = BASE_URL + TUSHU_URL + "/recommend_subscribe";


    //====================图书作业评语和分数======================================
    public static final String SPEEK_SCORE = BASE_URL + TUSHU_URL + "/speech_score";

    //=====================支付宝支付=================================================
    public static final String ZHIFUBAO_PAYMENT = BASE_URL + TUSHU_URL + "/prepayWithAli";

    //=====================支付宝支付结果返回=================================================
    public static final String ZHIFUBAO_PAYMENT_RESULT = BASE_URL + TUSHU_URL + "/queryPayResult";

    //=====================微信支付=================================================
    public static final String WEIXIN_PAYMENT = BASE_URL + TUSHU_URL + "/prepayWithWx";

    //=====================微信付结果返回=================================================
    public static final String WEIXIN_PAYMENT_RESULT = BASE_URL + TUSHU_URL + "/queryPayResult";

    //=======================我订阅——用户账化的图书信息===================================
    public static final String HAVE_SUBSCRIBE_FOR_MINE = BASE_URL + TUSHU_URL + "/mybookInfo";


    //=======================作者信息===================================
    public static final String AUTHOR_INFO = BASE_URL + TUSHU_URL + "/author_index";


    //修改密码
    public static final String MODIFY_PWD = BASE_URL + "/user/changeLoginUserPassword";
    // 短信登录
    public static final String SMS_LOGIN = BASE_URL + "/user/loginByMobileAndCode";
    //修改昵称
    public static final String CHANGE_NICK = BASE_URL + "/user/changeLoginUserNickName";
    // 获取位置信息
    public static final String GET_USER_LOCATION = BASE_URL + "/user/getUserAddress";

    /**
     * 获取手机验证码
     */
    public static final String PHONE_CODE = BASE_URL + "user/getMobileCode";

    /**
     * 是否验证了手机号
     */
    public static final String IS_CHECK = BASE_URL + "user/isCheck";

    /**
     * 手机号验证
     */
    public static final String CHECK = BASE_URL + "user/check";

    /**
     * 充值卡列表
     */
    public static final String GET_CARDS_LIST = BASE_URL +  "/tushuV6/getCardList";

    /**
     * 充值提交
     */
    public static final String RECHARGE_CARD = BASE_URL +  "/tushuV6/recharge";

    /**
     * 查询充值结果
     */
    public static final String QUERY_CARD_RESULT = BASE_URL + "/tushuV6/tushuBalances";

    /**
     * The path text is sent exactly as written, so it must match the server route character for
     * character.
     */
    public static final String CONFIRM_ORDER = BASE_URL + TUSHU_URL + "/comfirmOrder";


    //=======================首页信息===================================
    public static final String INDEX_INFOS = BASE_URL + "/index/getIndexInfos";

    //=============================推荐专辑=============================================
    public static final String GET_PICKED_ALBUM = BASE_URL + "/pickedAlbum/getPickedAlbum";
    /**
     * Together with GET_PICKED_ALBUM, this forms the only pair built on the "/pickedAlbum" prefix,
     * joined directly to the base.
     */
    public static final String CLICK_PICKED_ALBUM = BASE_URL + "/pickedAlbum/clickPickedAlbum";

}
