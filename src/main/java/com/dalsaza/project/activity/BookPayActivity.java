/*
 * Takes payment for either a book purchase or a recharge of 精华卡 cards, by WeChat Pay or Alipay.
 * initIntentData picks the product from the Intent extras and sets order_num and payProductType;
 * setViews and setData then render the order summary. The confirm button passes the order number,
 * mHandler and the product type to PayUtil, and later steps return as mHandler messages. A message
 * with a ZFBpayBaseBean starts the Alipay SDK on a worker thread, whose raw result comes back for
 * status parsing. A message with a WXPayResponseBean is sent to WeChat, and WeChat's outcome
 * arrives as a "WX_PAY_SUCCESS_FLAG" broadcast. Messages 5 and 6 return PAY_RESULT_OK to the
 * caller and close.
 */
package com.dalsaza.project.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalsaza.project.R;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.BuyBookBean;
import com.dalsaza.project.entity.CardRechageInfo;
import com.dalsaza.project.pay.PayUtil;
import com.dalsaza.project.pay.WXPayResponseBean;
import com.dalsaza.project.pay.WXresultBaseBean;
import com.dalsaza.project.pay.ZFBpayBaseBean;
import com.dalsaza.project.util.img.ImageLoad;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BookPayActivity extends BaseActivity implements View.OnClickListener{
    
    private View w_pay_book_message;
    private ImageView w_back_banner,w_book_image,w_item_next,w_wechatpay_select,w_alipay_select;
    private TextView w_book_title,w_book_author,w_book_press_org,w_downloads_num,w_order_money,w_sure_pay,txt_buyCard,txt_reward;
    private RelativeLayout w_wechate_pay_view,w_alipay_pay_view;
    /**
     * Product codes are sent to PayUtil as strings, so a book order passes "1" and a card order
     * passes "2".
     */
    private final int PRODUCT_BOOK = 1;
    private final int PRODUCT_CARD = 2;
    /**
     * Result code given to the calling activity when the handler gets message 5 or 6.
     */
    public static final int PAY_RESULT_OK = 200;

    /**
     * The two flags are kept mutually exclusive by onClick, and WeChat is selected by default.
     */
    private boolean activity_pay_zhifu_weixin_Modle = true;
    private boolean activity_pay_zhifu_zhifubao_Modle = false;
    
    private BuyBookBean buyBookBean;
    private CardRechageInfo cardRechageInfo;
    private BookInfoBean booksInfoBean;
    private LinearLayout linear_buy_cardData;
    /**
     * Stays 0 when neither extra qualifies in initIntentData.
     */
    private int payProductType;

    //支付宝显示数据
    private ZFBpayBaseBean zOderInfo;
    /**
     * Starts empty. The WeChat broadcast receiver treats an empty order number as an error and
     * shows a toast.
     */
    private String order_num = "";
    private BookPayActivity mActivity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_pay);
        // Order matters: setViews reads cardRechageInfo and setData reads booksInfoBean and
        // buyBookBean, all of which initIntentData assigns.
        initIntentData();
        setViews();
        setData();

        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("WX_PAY_SUCCESS_FLAG");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wxpayReceiver, filter_dynamic);

    }
    
    private void setViews(){
        mActivity = this;
        w_back_banner = (ImageView) findViewById(R.id.back_iv);
        // The order panel is cast to RelativeLayout but kept as a View, and the book widgets are
        // looked up inside it.
        w_pay_book_message = (RelativeLayout) findViewById(R.id.pay_book_message);
        w_book_image = (ImageView) w_pay_book_message.findViewById(R.id.book_image);
        w_item_next = (ImageView) w_pay_book_message.findViewById(R.id.item_next);
        w_book_title = (TextView) w_pay_book_message.findViewById(R.id.book_title);
        w_book_author = (TextView) w_pay_book_message.findViewById(R.id.book_author);
        w_book_press_org = (TextView) w_pay_book_message.findViewById(R.id.book_press_org);
        w_downloads_num = (TextView) w_pay_book_message.findViewById(R.id.downloads_num);
        w_order_money = (TextView) findViewById(R.id.order_money);
        w_wechate_pay_view = (RelativeLayout) findViewById(R.id.w_wechate_pay_view);
        w_wechatpay_select = (ImageView) findViewById(R.id.w_wechatpay_select);
        w_alipay_pay_view = (RelativeLayout) findViewById(R.id.w_alipay_pay_view);
        w_alipay_select = (ImageView) findViewById(R.id.w_alipay_select);
        w_sure_pay = (TextView) findViewById(R.id.w_sure_pay);
        linear_buy_cardData = (LinearLayout) findViewById(R.id.linear_buy_cardData);
        txt_buyCard = (TextView) findViewById(R.id.txt_buyCard);
        txt_reward = (TextView) findViewById(R.id.txt_reward);
        
        w_item_next.setVisibility(View.GONE);
        
        w_back_banner.setOnClickListener(this);
        w_wechatpay_select.setOnClickListener(this);
        w_wechate_pay_view.setOnClickListener(this);
        w_alipay_pay_view.setOnClickListener(this);
        w_alipay_select.setOnClickListener(this);
        w_sure_pay.setOnClickListener(this);

        // Card mode hides the book panel. For example, 10 cards with a reward of 2 show "购买10精华卡"
        // and "(送2精华卡)"; with a reward of 0 or less the reward line is hidden.
        if(cardRechageInfo != null){
            w_pay_book_message.setVisibility(View.GONE);
            linear_buy_cardData.setVisibility(View.VISIBLE);
            txt_buyCard.setText("购买"+cardRechageInfo.getCardCount() + "精华卡");
            if(cardRechageInfo.getRewardCount() > 0){
                txt_reward.setText("(送"+cardRechageInfo.getRewardCount()+"精华卡)");
            }else{
                txt_reward.setVisibility(View.GONE);
            }
        }
    }
    
    public void setData(){
        // booksInfoBean is only assigned in the branch where buyBookBean is non-null, so
        // buyBookBean can be read here.
        if(booksInfoBean != null) {
            w_book_title.setText(booksInfoBean.getTitle());
            w_book_author.setText(booksInfoBean.getAuthor());
            w_book_press_org.setText(booksInfoBean.getPress_org());

            String str;
            // With cash 8 and js_money 2 the total reads "￥8(使用2精华卡)"; with no cards used it reads
            // "¥ 8".
            if(buyBookBean.getJs_money() > 0){
                str = "￥"+buyBookBean.getCash()+"(使用"+buyBookBean.getJs_money()+"精华卡)";
            }else{
                str = "¥ "+buyBookBean.getCash();
            }
            w_order_money.setText(str);
            w_downloads_num.setText("￥" + buyBookBean.getPrice());
            ImageLoad load = new ImageLoad();
            load.loadImage(this,w_book_image,booksInfoBean.getTushu_cover());
        } else if(cardRechageInfo != null){
            w_order_money.setText("¥ " + cardRechageInfo.getRMBPrice());
            w_downloads_num.setText("￥" + cardRechageInfo.getRMBPrice());
        }
        w_downloads_num.setTextColor(getResources().getColor(R.color.text1));
    }
    private void initIntentData(){
        Intent intent = getIntent();
        if(intent != null) {
            //书籍
            buyBookBean = (BuyBookBean) intent.getSerializableExtra("BuyBookBean");
            //购买精华卡
            cardRechageInfo = (CardRechageInfo) intent.getSerializableExtra("cardRechageInfo");
            // A book id of -1 counts as no book, so the card branch runs; a valid book wins when
            // both extras are present.
            if(buyBookBean != null && buyBookBean.getBook_id() != -1) {
                booksInfoBean = new BookInfoDao().queryBoookByTushuId(buyBookBean.getBook_id());
                if(buyBookBean != null){
                    order_num = buyBookBean.getJs_order_num();
                }

                payProductType = PRODUCT_BOOK;
            }else if(cardRechageInfo != null){
                order_num = cardRechageInfo.getJs_order_num();
                payProductType = PRODUCT_CARD;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.back_iv:
            onBackPressed();
            break;
        case R.id.w_wechate_pay_view:
        case R.id.w_wechatpay_select:
        	// Tapping the method that is already selected does nothing. Otherwise both flags flip
        	// and the icons swap, so exactly one method shows as on.
        	if (!activity_pay_zhifu_weixin_Modle)
    		{
        		activity_pay_zhifu_weixin_Modle = true;
        		activity_pay_zhifu_zhifubao_Modle = false;
        		w_wechatpay_select.setBackgroundResource(R.mipmap.pay_click_on);
        		w_alipay_select.setBackgroundResource(R.mipmap.pay_click_off);
    		}
        	break;
        case R.id.w_alipay_pay_view:
        case R.id.w_alipay_select:
        	if (!activity_pay_zhifu_zhifubao_Modle)
    		{
        		activity_pay_zhifu_weixin_Modle = false;
        		activity_pay_zhifu_zhifubao_Modle = true;
        		w_wechatpay_select.setBackgroundResource(R.mipmap.pay_click_off);
        		w_alipay_select.setBackgroundResource(R.mipmap.pay_click_on);
    		}
        	break;
        case R.id.w_sure_pay:
        	if(activity_pay_zhifu_weixin_Modle){
        		// WeChat Pay is only started when the WeChat client is installed; without it the
        		// user only sees a toast.
        		IWXAPI api1 = WXAPIFactory.createWXAPI(BookPayActivity.this, "WX_APP_ID_PLACEHOLDER", true);
        		api1.registerApp("WX_APP_ID_PLACEHOLDER");
        		if(api1.isWXAppInstalled()) {
        			System.out.println("wx=====");
        			PayUtil.WXPayInfo(mActivity,order_num,mHandler,payProductType+"");
    			}else {
        			showToast("您尚未安装微信客户端，无法使用微信支付！");
				}
        	}else if(activity_pay_zhifu_zhifubao_Modle){
        		System.out.println("zfb=====");
        		// Alipay needs no install check here; PayUtil gets the same order number, handler
        		// and product code string as in the WeChat path.
        		PayUtil.ZFBpayInfo(mActivity,order_num,mHandler,payProductType+"");
        	}
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BookPayActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BookPayActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxpayReceiver);
    }

    /**
     * 微信支付
     * @param wxPayBaseBean
     */
    private void setSign(WXPayResponseBean wxPayBaseBean){
        // Builds the WeChat PayReq from the prepay response. packageValue is the fixed
        // "Sign=WXPay", and transaction carries order_num.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        PayReq req = new PayReq();
        req.appId = wxPayBaseBean.getAppid();
        req.partnerId = wxPayBaseBean.getPartnerid();
        req.prepayId = wxPayBaseBean.getPrepayid();
        req.nonceStr = wxPayBaseBean.getNoncestr();
        req.timeStamp = wxPayBaseBean.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign = wxPayBaseBean.getSign();
        req.transaction = order_num;
        api.sendReq(req);
    }

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what. 1 is the raw Alipay SDK result, 2 is the Alipay order info,
            // 3 is the WeChat prepay data, and 5 or 6 closes the screen with PAY_RESULT_OK.
            switch (msg.what) {
                case 1:
                    String ret = (String) msg.obj;
                    String tradeStatus = "resultStatus={";
                    // Extracts the text between "resultStatus={" and "};memo=". For example,
                    // "resultStatus={9000};memo={};result={...}" gives "9000". A missing marker
                    // makes indexOf return -1 and substring throw, which falls through to the
                    // "};result=" marker.
                    int imemoStart = ret.indexOf("resultStatus=");
                    imemoStart += tradeStatus.length();
                    int imemoEnd = ret.indexOf("};memo=");
                    try{
                        tradeStatus = ret.substring(imemoStart, imemoEnd);
                    }catch (StringIndexOutOfBoundsException e) {
                        try {
                            int len = "resultStatus={".length();
                            int start = ret.indexOf("resultStatus={") + len;
                            int end = ret.indexOf("};result=");
                            // If both parses fail, tradeStatus keeps the value "resultStatus={",
                            // which matches no code and ends in the generic error toast.
                            tradeStatus = ret.substring(start, end);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }

                    }
                    if (tradeStatus.equals("9000")) {//成功
                        String currency = "0";
                        if (ret.contains(";openTime")) {
                            int accountIndex = ret.lastIndexOf(";openTime");
                            currency = ret.substring(0, accountIndex);
                        }

                        // On success the order is confirmed through PayUtil.ZFBpayresult with the
                        // same order number and product code.
                        PayUtil.ZFBpayresult(mActivity,order_num,mHandler, payProductType+"");

                    } else if (tradeStatus.equals("4000")) {//系统异常，请稍后重试
                        Toast.makeText(BookPayActivity.this, "系统异常，请稍后重试", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4001")) {//系统异常，请稍后重试
                        Toast.makeText(BookPayActivity.this, "系统异常，请稍后重试", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4003")) {//支付宝账户被冻结或不允许支付，请更换账户重试
                        Toast.makeText(BookPayActivity.this, "您的支付宝账户被冻结或不允许支付，请更换账户重试", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4004")) {//支付宝账户异常，请更换账户
                        Toast.makeText(BookPayActivity.this, "支付宝账户异常，请更换账户支付支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4005")) {//支付宝账户异常，请更换账户
                        Toast.makeText(BookPayActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4006")) {//支付失败
                        Toast.makeText(BookPayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("4010")) {//支付宝账户异常，请更换账户
                        Toast.makeText(BookPayActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("6000")) {//支付宝服务正在升级
                        Toast.makeText(BookPayActivity.this, "支付宝服务正在升级", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("6001")) {//交易已取消
                        Toast.makeText(BookPayActivity.this, "交易已取消", Toast.LENGTH_LONG).show();
                    } else if (tradeStatus.equals("6002")) {//网络连接异常
                        Toast.makeText(BookPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BookPayActivity.this, "系统错误，请稍候重试 ", Toast.LENGTH_LONG).show();
                    }
                    // return and break have the same effect here, because nothing follows the
                    // switch.
                    return;
                case 2:
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread
                    // instead of the main thread.
                    zOderInfo = (ZFBpayBaseBean) msg.obj;
                    System.out.println("支付宝订单信息"+zOderInfo.getSign_info());
                    // 调用支付接口

                    Thread mThread = new Thread(runnable);
                    mThread.start();
                    break;
                case 3:                       //微信支付的时候
                    // Only a non-null WXPayResponseBean payload is passed to setSign.
                    if(msg != null && msg.obj != null) {
                        setSign((WXPayResponseBean) msg.obj);
                    }
                    break;
                case 5:
                    // Messages 5 and 6 both finish with PAY_RESULT_OK, so the caller can refresh
                    // after a confirmed payment.
                    setResult(PAY_RESULT_OK);
                    finish();
                    break;
                case 6:
                    setResult(PAY_RESULT_OK);
                    finish();
                    break;
            }
        };
    };

    //支付宝支付线程
    private String orderInfo = null;
    /**
     * Shared between the worker thread and the handler; a new Message is built on each run.
     */
    private String payresult;
    private Message msg;
    /**
     * 支付宝支付
     */
    private Runnable runnable = new Runnable(){
		@Override
        public void run() {
            // Reads zOderInfo, which message 2 assigns just before it starts the thread.
            orderInfo = zOderInfo.getSign_info();
            PayTask payTask = new PayTask(BookPayActivity.this);
            payresult = payTask.pay(orderInfo);
            msg = new Message();
            msg.what = 1;
            msg.obj = payresult;
            // Posting through mHandler returns the result to the main thread as what=1, where it
            // is parsed and toasts can be shown.
            mHandler.sendMessage(msg);
        }
    };
    
    //微信支付
    private String response;
    //微信支付返回状态码
    private List<WXresultBaseBean> wXpayresult;
    //wxSDK判断支付结果
    private WXresultBaseBean wXresultBaseBean;
    private BroadcastReceiver wxpayReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("WX_PAY_SUCCESS_FLAG")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int type = bundle.getInt("_wxapi_command_type");
                    // Bundle.getInt returns 0 for a missing key, so a missing error code reads as
                    // 0. Success needs error code 0, command type 5 and a non-empty order number
                    // before the server is asked to confirm.
                    int errorCode = bundle.getInt("_wxapi_baseresp_errcode");
                    // 5 为微信支付命令类型
                    if (errorCode == 0 && 5 == type && !TextUtils.isEmpty(order_num)) {
                        // 微信支付完成后，返回成功
                        PayUtil.WXpayresult(mActivity, order_num, mHandler, payProductType + "");
                    } else if (TextUtils.isEmpty(order_num)) {
                        Toast.makeText(context, "订单号为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure the SDK error string is shown only when it is non-empty;
                        // otherwise the failure passes silently.
                        String errorStr = bundle.getString("_wxapi_baseresp_errstr");
                        if (!TextUtils.isEmpty(errorStr)) {
                            Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };
}
