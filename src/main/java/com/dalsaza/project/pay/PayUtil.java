/*
 * Static helpers that ask the server for Alipay or WeChat order data and payment results, keyed by
 * an order number and a type. Each call sends a GET through the AsyncHttp instance for the given
 * activity and parses the reply into a fresh bean. The reply comes back asynchronously. Success
 * reaches the caller's Handler as a Constants message code. Server errors and request failures
 * become Toasts on the activity. The info calls hand back order data, while the result calls
 * report whether the server marks the order paid.
 */
package com.dalsaza.project.pay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.activity.BaseActivity;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.util.Constants;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUtil {
    /**
     * Requests Alipay order data. On header code 0, the whole ZFBpayBaseBean goes to mHandler as
     * msg.obj with what ZFB_PAY_ORDER_INFO, so the handler must cast it back to that type.
     */
    public static void ZFBpayInfo(final BaseActivity mBaseActivity, String js_order_num, final Handler mHandler, String type) {
        AsyncHttp asyncHttp = AsyncHttp.getInstance(mBaseActivity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("js_order_num", js_order_num);
        params.put("type", type);
        asyncHttp.get(URLS.ZHIFUBAO_PAYMENT, new ZFBpayBaseBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                final ZFBpayBaseBean result = (ZFBpayBaseBean) data;
                HeadBean headBean = result.getHeader();
                // A reply without a header is dropped: no message is sent and no Toast is shown.
                if (headBean != null) {
                    if (headBean.getCode() == 0) {
                        Message msg = new Message();
                        msg.what = Constants.ZFB_PAY_ORDER_INFO;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        // Nonzero codes show the server's own message text rather than a fixed
                        // string.
                        Toast.makeText(mBaseActivity, headBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                // On request failure only a fixed Toast appears; the Handler gets no message, so a
                // caller waiting on one hears nothing.
                Toast.makeText(mBaseActivity, R.string.request_faile, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * 支付宝支付结果
     */
    public static void ZFBpayresult(final BaseActivity mBaseActivity, String js_order_num, final Handler mHandler, String type) {
        // Sends the same two parameters as ZFBpayInfo, but to the result endpoint, parsed into
        // PayResultBaseBean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("js_order_num", js_order_num);
        params.put("type", type);
        AsyncHttp asyncHttp = AsyncHttp.getInstance(mBaseActivity);
        asyncHttp.get(URLS.ZHIFUBAO_PAYMENT_RESULT, new PayResultBaseBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {

                PayResultBaseBean result = (PayResultBaseBean) data;
                HeadBean headBean = result.getHeader();
                if (headBean != null) {
                    // Paid means code 0 and pay_result exactly "1". Every other reply with a
                    // header, such as code 0 with pay_result "0", sends nothing and shows nothing,
                    // unlike WXpayresult.
                    if (headBean.getCode() == 0 && "1".equals(result.getPay_result())) {
                        mHandler.sendEmptyMessage(Constants.ZFB_PAY_SUCCESS);
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                Toast.makeText(mBaseActivity, R.string.request_faile, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 微信支付订单信息
     */
    public static void WXPayInfo(final BaseActivity mBaseActivity, String js_order_num, final Handler mHandler, String type) {
        // Same flow as ZFBpayInfo, but WXPayResponseBean is delivered under WX_PAY_ORDER_INFO.
        AsyncHttp asyncHttp = AsyncHttp.getInstance(mBaseActivity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("js_order_num", js_order_num);
        params.put("type", type);
        asyncHttp.get(URLS.WEIXIN_PAYMENT, new WXPayResponseBean(), params, new ParserObjcet(),
                new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object data) {
                        final WXPayResponseBean result = (WXPayResponseBean) data;
                        if (result.getHeader() != null) {
                            if (result.getHeader().getCode() == 0) {
                                Message msg = new Message();
                                msg.what = Constants.WX_PAY_ORDER_INFO;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            } else {
                                Toast.makeText(mBaseActivity, result.getHeader().getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        Toast.makeText(mBaseActivity, R.string.request_faile, Toast.LENGTH_LONG).show();
                    }

                });
    }


    public static void WXpayresult(final BaseActivity mBaseActivity, String order_num, final Handler mHandler, String type) {
        AsyncHttp asyncHttp = AsyncHttp.getInstance(mBaseActivity);
        Map<String, String> params = new HashMap<String, String>();
        // The order_num argument is sent under the same js_order_num key the other three calls
        // use.
        params.put("js_order_num", order_num);
        params.put("type", type);
        asyncHttp.get(URLS.WEIXIN_PAYMENT_RESULT, new PayResultBaseBean(), params, new ParserObjcet(), new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                PayResultBaseBean result = (PayResultBaseBean) data;
                HeadBean headBean = result.getHeader();
                if (headBean != null) {
                    if (headBean.getCode() == 0 && "1".equals(result.getPay_result())) {
                        mHandler.sendEmptyMessage(Constants.WX_PAY_SUCCESS);
                    } else {
                        // Unlike the Alipay check, any header-bearing reply that is not code 0
                        // with "1" shows pay_fail_try; for example, code 0 with pay_result "0"
                        // lands here.
                        Toast.makeText(mBaseActivity, R.string.pay_fail_try, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                Toast.makeText(mBaseActivity, R.string.request_faile, Toast.LENGTH_LONG).show();
            }
        });
    }
}
