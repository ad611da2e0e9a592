/*
 * Shows the user's card balance and a list of recharge options, and starts payment for the option
 * the user picks. onCreate binds the views, then sends two separate requests. queryCardResult
 * writes the balance into txt_card_count, and getCardsInfo builds cardRechageInfoArrayList from a
 * JSON object keyed by price, sorts it by price and sets it on the list. Tapping an option either
 * opens LoginActivity or asks the server for an order number, then opens BookPayActivity for a
 * result. A result code of 200 shows a toast, broadcasts the payment and queries the balance
 * again.
 */
package com.dalsaza.project.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.CardRechageInfoAdapter;
import com.dalsaza.project.entity.CardRechageInfo;
import com.dalsaza.project.entity.DataBaseBean;
import com.dalsaza.project.util.SystemUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.dalsaza.project.view.AllItemListView;
import com.dalsaza.project.view.PlayBottomView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值页面
 *
 */
public class RechargeActivity extends BaseActivity {
    private PlayBottomView play_bottom;
    private Context context;
    private ImageView w_back;
    private AllItemListView allItemListView;
    /**
     * Built only by a successful getCardsInfo response and null until then. Item clicks index into
     * it, and rows exist only after the adapter built from it is set.
     */
    private ArrayList<CardRechageInfo> cardRechageInfoArrayList;
    private TextView txt_card_count;

    /**
     * Request code for the BookPayActivity launch; onActivityResult checks for it.
     */
    private final int code_pay = 0x0EA5;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        // loadChildView sets the content view and binds the widgets, so it must run before the
        // requests and listeners that use them.
        loadChildView();
        initChildData();
        setChildAdapterAndListener();
    }

    private void initChildData() {
        context = this;

        // Each of the two requests shows the loading indicator, and each of their callbacks
        // dismisses it.
        queryCardResult();

        getCardsInfo();
    }

    /**
     * 设置监听器
     */
    private void setChildAdapterAndListener() {
        w_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A logged-out user is sent to LoginActivity without an order being created, so
                // after logging in they must tap the option again.
                if (MyApplication.getLoginState()) {
                    requestCreateForm(cardRechageInfoArrayList.get((int) id));
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads nothing from the launching intent.
     */
    private void initIntentData() {

    }

    private void loadChildView() {
        setContentView(R.layout.activity_recharge);
        play_bottom = (PlayBottomView) findViewById(R.id.play_bottom);
        allItemListView = (AllItemListView) findViewById(R.id.alllist_recharge);
        w_back = (ImageView) findViewById(R.id.w_back);
        txt_card_count = (TextView) findViewById(R.id.txt_card_count);
    }

    @Override
    public void finish() {
        if (play_bottom != null) {
            play_bottom.onDestory();
        }
        super.finish();
    }

    /**
     * 请求在服务器端
     */
    private void requestCreateForm(final CardRechageInfo cardRechageInfo) {
        showLoading();
        if (cardRechageInfo != null) {
            final HashMap<String, String> map = new HashMap<String, String>();

            // The price is cast to int, so any fractional part is dropped; a price of 30.0 is sent
            // as "30".
            map.put("js_money", "" + (int) cardRechageInfo.getRMBPrice());

            asyncHttp.get(URLS.RECHARGE_CARD, new DataBaseBean(), map, new ParserObjcet(), new AsyncHttpResponseClazz() {
                @Override
                public void onSuccess(List<String> cookies, Object data) {
                    dismissLoading();
                    DataBaseBean dataBaseBean = (DataBaseBean) data;
                    // A header code of 0 means success. The order number is read from the JSON in
                    // the data string and stored on the same CardRechageInfo that is then passed
                    // to BookPayActivity.
                    if (dataBaseBean.getHeader().getCode() == 0) {
                        if (!TextUtils.isEmpty(dataBaseBean.getData())) {
                            try {
                                JSONObject jsonObject = new JSONObject(dataBaseBean.getData());
                                cardRechageInfo.setJs_order_num(jsonObject.optString("js_order_num"));

                                // If js_order_num is empty, the payment screen is not opened and
                                // no message is shown.
                                if (!TextUtils.isEmpty(cardRechageInfo.getJs_order_num())) {
                                    Intent intent = new Intent(context, BookPayActivity.class);
                                    intent.putExtra("cardRechageInfo", cardRechageInfo);
                                    startActivityForResult(intent, code_pay);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailer(List<String> cookies, String errorMsg) {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * 获取用户余额信息
     */
    private void queryCardResult() {
        showLoading();
        // No bean or parser is passed, so the response is handled as a raw string through
        // toString.
        asyncHttp.get(URLS.QUERY_CARD_RESULT, null, null, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    String result = data.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getJSONObject("header").optInt("code") == 0) {
                            // The balance is read from pay_result.balances as a double and shown
                            // with string concatenation, so 12 shows as "12.0".
                            double shu = jsonObject.getJSONObject("pay_result").optDouble("balances");
                            txt_card_count.setText("" + shu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 from BookPayActivity counts as a successful payment; any other
        // result falls through to the super call alone.
        if (requestCode == code_pay && resultCode == 200) {
            showToast("支付成功！");
            // Tells other screens that a card payment succeeded before the balance here is
            // refreshed.
            SystemUtil.sendPayCardSuccessBroadCast(context);
            queryCardResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取充值的种类
     */
    private void getCardsInfo() {
        showLoading();
        asyncHttp.get(URLS.GET_CARDS_LIST, new DataBaseBean(), null, new ParserObjcet(), new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();
                DataBaseBean dataBaseBean = (DataBaseBean) data;
                boolean isSuccess = false;
                if (dataBaseBean.getHeader().getCode() == 0) {
                    if (!TextUtils.isEmpty(dataBaseBean.getData())) {
                        try {
                            // A new list is built for each response, so calling this again
                            // replaces the options rather than adding to them.
                            cardRechageInfoArrayList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(dataBaseBean.getData());
                            // Each key is a whole-number price whose value holds reward and card
                            // counts; for example, key "50" gives RMBPrice 50. A key that is not a
                            // number makes Integer.valueOf throw into the catch, and the list is
                            // then hidden.
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                CardRechageInfo cardRechageInfo = new CardRechageInfo();
                                String key = iterator.next();
                                cardRechageInfo.setRMBPrice(Integer.valueOf(key));
                                JSONObject cardJson = jsonObject.getJSONObject(key);
                                cardRechageInfo.setRewardCount(cardJson.optInt("reward"));
                                cardRechageInfo.setCardCount(cardJson.optInt("card"));
                                cardRechageInfoArrayList.add(cardRechageInfo);
                            }

                            if (cardRechageInfoArrayList.size() > 0) {
                                // JSONObject keys are not returned in a guaranteed order, so the
                                // options are sorted by ascending price before display.
                                Collections.sort(cardRechageInfoArrayList, new SortByRMBPrice());
                                isSuccess = true;
                                CardRechageInfoAdapter cardRechageInfoAdapter = new CardRechageInfoAdapter(context, cardRechageInfoArrayList);
                                allItemListView.setAdapter(cardRechageInfoAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showToast(dataBaseBean.getHeader().getMsg());
                }
                // The list is hidden when the header code is not 0, the data is empty, parsing
                // throws, or no options were parsed.
                if (!isSuccess) {
                    allItemListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
            }
        });
    }

    /**
     * 给CardRechageInfo 排序类
     */
    class SortByRMBPrice implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            CardRechageInfo s1 = (CardRechageInfo) o1;
            CardRechageInfo s2 = (CardRechageInfo) o2;
            if (s1.getRMBPrice() != s2.getRMBPrice()) {
                return (int) (s1.getRMBPrice() - s2.getRMBPrice());
            } else {
                return 0;
            }
        }
    }
}
