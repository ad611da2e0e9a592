/*
 * Builds the home-page listening list. initData shows the loading dialog, fetches INDEX_INFOS and
 * starts a Youdao native ad request; the JSON reply replaces data_list, which the
 * ListenBookAdapter shares by reference. When the ad loads, adHandler wraps it in a
 * RecommendBookCategoryBean and showList inserts it. Pull-to-refresh re-runs the same request, and
 * onDestroy releases the ad loader.
 */
package com.dalsaza.project.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.adapter.ListenBookAdapter;
import com.dalsaza.project.entity.RecommendBookCategoryBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.YoudaoAction;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页"原声听力"：推荐的书籍分类与名家，下拉刷新；有道广告加载成功后插在第三行
 */
public class ListenBookFragment extends NewBaseFragment implements OnRefreshListener {

    private static final String YOUDAO_AD_ID = "YOUR_YOUDAO_AD_ID";
    /**
     * Index 2 is the third row; showList clamps it to the list size.
     */
    private static final int AD_POSITION = 2;

    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView swipe_target;
    private List<RecommendBookCategoryBean> data_list = new ArrayList<RecommendBookCategoryBean>();
    private ListenBookAdapter adapter;
    private YoudaoAction youdaoAction;
    /**
     * Kept across refreshes so the same ad row can be inserted again after data_list is cleared;
     * null until an ad has loaded.
     */
    private RecommendBookCategoryBean adBean;

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so the
     * list change and notifyDataSetChanged for the ad run there. Only AD_SUCCESS is handled and
     * other messages are ignored; msg.obj must be a YoudaoAction or the cast throws.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == YoudaoAction.AD_SUCCESS) {
                adBean = new RecommendBookCategoryBean();
                adBean.setNativeResponse(((YoudaoAction) msg.obj).getNativeResponse());
                showList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_listen_book);
    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the list is not paged.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        // The adapter holds data_list itself, so every change below is made in place on that list
        // and followed by notifyDataSetChanged.
        adapter = new ListenBookAdapter(data_list, activity);
        swipe_target.setAdapter(adapter);
    }

    @Override
    void initData() {
        showLoading();
        requestData();
        // The ad request starts after the data request, and either one may finish first; showList
        // handles both orders.
        youdaoAction = new YoudaoAction(activity, YOUDAO_AD_ID, adHandler);
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void requestData() {
        AsyncHttp asyncHttp = AsyncHttp.getInstance(activity);
        // The cookie is added again on every request so each call carries the current
        // MyApplication cookies.
        asyncHttp.addCookie("eetk", MyApplication.getCookies());
        asyncHttp.get(URLS.INDEX_INFOS, null, null, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> headers, Object data) {
                // A null or empty body skips parsing but still falls through to stop the refresh
                // spinner and close the loading dialog.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        JSONObject headObject = jsonObject.getJSONObject("header");
                        // Code 0 means success; any other code shows the header's msg if there is
                        // one and keeps the old list.
                        if (headObject.optInt("code") == 0) {
                            List<RecommendBookCategoryBean> list = (List<RecommendBookCategoryBean>) new ParserArray()
                                    .parse(jsonObject.optString("data"), RecommendBookCategoryBean.class);
                            // Clearing and refilling also drops the ad row, which showList puts
                            // back; a null parse result leaves an empty list.
                            data_list.clear();
                            if (list != null) {
                                data_list.addAll(list);
                            }
                            showList();
                        } else if (!TextUtils.isEmpty(headObject.optString("msg"))) {
                            Toast.makeText(activity, headObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every success callback, parsed or not, so neither the spinner nor the
                // dialog stays up.
                swipeToLoadLayout.setRefreshing(false);
                dismissLoading();
            }

            @Override
            public void onFailer(List<String> headers, String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                swipeToLoadLayout.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * 刷新列表；广告行只插一次，插在第三行(列表不够长时放在最后)
     */
    private void showList() {
        // The contains check keeps the ad from being added twice. If the ad arrives while the list
        // is empty, it goes to min(2, 0) = 0; when five rows then arrive, the list is cleared and
        // refilled and the ad goes to index 2. With a single row it goes to index 1.
        if (adBean != null && !data_list.contains(adBean)) {
            data_list.add(Math.min(AD_POSITION, data_list.size()), adBean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Releases the ad loader before the superclass dismisses the dialog and unregisters the
        // receiver; the field is null if the fragment is destroyed before initData ran.
        if (youdaoAction != null) {
            youdaoAction.onDestroy();
        }
        super.onDestroy();
    }
}
