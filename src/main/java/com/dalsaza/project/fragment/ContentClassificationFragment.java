/*
 * Loads the category list for the content-classification screen and shows it in a list. initView
 * finds the swipe layout and list and turns off both its refresh and load-more gestures. initData,
 * which onRefresh also calls, sets the activity title and sends a GET with the app cookies. On
 * success it parses the reply into data_list, splices in one ad placeholder and builds a fresh
 * adapter.
 */
package com.dalsaza.project.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.adapter.ContentClassificationAdapter;
import com.dalsaza.project.entity.CateGoryOne;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserArray;
import com.dalsaza.project.view.swipetoloadlayout.OnRefreshListener;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentClassificationFragment extends NewBaseFragment implements OnRefreshListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView swipe_target;
    private ContentClassificationAdapter adapter;
    private List<CateGoryOne> data_list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_contentclassification);
    }

    @Override
    void initData() {
        ((NewHomeActivity)activity).setTitle("内容分类");
        // The app's cookies are attached under the name "eetk" to the shared client before the GET
        // is sent.
        AsyncHttp asyncHttp = AsyncHttp.getInstance(activity);
        asyncHttp.addCookie("eetk", MyApplication.getCookies());
        asyncHttp.get(URLS.CategoryBook, null, null, null, new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> headers, Object data) {
                // Stays false unless header.code is 0 and "data" is a non-empty array; while
                // false, data_list and the list view keep what they showed before.
                boolean isSuccess = false;
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // getJSONObject and getJSONArray throw JSONException when the key is
                        // missing; the catch below swallows it, so the reply counts as a failure.
                        JSONObject headObject = jsonObject.getJSONObject("header");
                        int code = headObject.optInt("code");
                        if (code == 0) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                isSuccess = true;
                                // The array is parsed a second time from its string form by
                                // ParserArray; the cast to List<CateGoryOne> is unchecked.
                                data_list = (List<CateGoryOne>) new ParserArray().
                                        parse(jsonObject.optString("data"), CateGoryOne.class);
                            }
                        } else {
                            // The message is read from top-level "msg", not from "header". The
                            // return skips setRefreshing(false) and dismissLoading below.
                            Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (isSuccess && data_list != null) {
                    // 在第三个位置插入广告项
                    CateGoryOne cateGoryOne = new CateGoryOne();
                    cateGoryOne.setAd(true);
                    // Math.min clamps the index, so short lists still take the ad: with 5 items it
                    // goes in at index 2, and with 1 item at index 1, which appends it.
                    data_list.add(Math.min(2, data_list.size()), cateGoryOne);
                    // A new adapter is built on every load instead of updating the old one.
                    adapter = new ContentClassificationAdapter(activity, data_list);
                    swipe_target.setAdapter(adapter);
                }

                // Also reached for empty or unparsable replies, so the spinner always stops on
                // this path.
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

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipe_target = (ListView) view.findViewById(R.id.swipe_target);

        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
    }
}
