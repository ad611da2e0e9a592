/*
 * Loads recommended authors from the server and shows them in a list, cutting each author's book
 * list to at most five entries. The view must be bound by initView before the reply arrives,
 * because the success callback fills list_all_recommend. initData also registers a local broadcast
 * receiver for subscription changes. When that receiver sees an author being subscribed, it
 * removes that author from the adapter, so the list keeps only authors not yet followed. onDestroy
 * unregisters the receiver.
 */
package com.dalsaza.project.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.RecommendAuthorAdapter;
import com.dalsaza.project.entity.RecommendAuthorBean;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.businesslogic.SubcribeAuthorNet;
import com.dalsaza.project.util.net.parse.ParserArray;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAuthorFragment extends NewBaseFragment {
    private ListView list_all_recommend;
    /**
     * Stays null until a successful, non-empty response; the receiver checks it before walking the
     * items.
     */
    private RecommendAuthorAdapter recommendAuthorAdapter;
    /**
     * Kept as a field so that a repeated initData and onDestroy can unregister the same instance.
     */
    private AuthorSubscribeBroadCast authorSubscribeBroadCast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_author_recommend);
    }

    @Override
    void initData() {
        // Both the failure and the success callbacks dismiss this indicator, including on the
        // early return for an empty body.
        showLoading();
        SubcribeAuthorNet subcribeAuthorNet = new SubcribeAuthorNet(activity);
        subcribeAuthorNet.getRecommendAuthor(new AsyncHttpResponseClazz() {
            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                dismissLoading();
                // A null or empty body leaves the list as it was.
                if (data == null || TextUtils.isEmpty(data.toString())) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // getJSONObject throws if "header" is missing; the catch below then skips
                    // everything, and nothing is shown.
                    JSONObject head = jsonObject.getJSONObject("header");
                    int code = head.optInt("code");
                    String msg = head.optString("msg");
                    if (code == 0) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // An empty data array shows nothing and leaves any earlier adapter in
                        // place.
                        if (dataArray != null && dataArray.length() > 0) {
                            ParserArray parserArray = new ParserArray();
                            // The array is re-read as a string and handed to ParserArray; the cast
                            // to the bean list is unchecked.
                            List<RecommendAuthorBean> list = (List<RecommendAuthorBean>) parserArray.parse(jsonObject.getString("data"), RecommendAuthorBean.class);
                            if (list != null) {
                                for (RecommendAuthorBean recommendAuthorBean : list) {
                                    // Lists longer than five are cut to their first five books,
                                    // for example 8 books become indices 0 to 4; shorter or null
                                    // lists are left alone.
                                    if (recommendAuthorBean.getBook_list() != null
                                            && recommendAuthorBean.getBook_list().size() > 0
                                            && recommendAuthorBean.getBook_list().size() > 5) {
                                        recommendAuthorBean.setBook_list(recommendAuthorBean.getBook_list().subList(0, 5));
                                    }
                                }
                                // A new adapter is built on each successful load rather than
                                // updating the old one.
                                recommendAuthorAdapter = new RecommendAuthorAdapter(list, activity);
                                list_all_recommend.setAdapter(recommendAuthorAdapter);
                            }
                        }

                    } else {
                        // A non-zero code only shows a toast when the server sent a message;
                        // otherwise it fails silently.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("test", "------------result is " + data.toString());
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juesheng.subcribeauthor");
        // If initData runs again, the earlier receiver is dropped first, so only one instance
        // stays registered.
        if (authorSubscribeBroadCast != null) {
            localBroadcastManager.unregisterReceiver(authorSubscribeBroadCast);
        }
        authorSubscribeBroadCast = new AuthorSubscribeBroadCast();
        localBroadcastManager.registerReceiver(authorSubscribeBroadCast, filter);
    }

    @Override
    public void onDestroy() {
        if (authorSubscribeBroadCast != null) {
            localBroadcastManager.unregisterReceiver(authorSubscribeBroadCast);
            authorSubscribeBroadCast = null;
        }
        super.onDestroy();
    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        list_all_recommend = (ListView) view.findViewById(R.id.list_all_recommend);
    }

    class AuthorSubscribeBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && intent.getAction().equals("com.juesheng.subcribeauthor")) {
                // A missing extra reads as -1, which matches no author with an id other than -1
                // and never counts as subscribed.
                int author_id = intent.getIntExtra("author_id", -1);
                int is_subscribe = intent.getIntExtra("is_subscribe", -1);
                RecommendAuthorBean actionBean = null;
                if (recommendAuthorAdapter != null) {
                    for (int i = 0; i < recommendAuthorAdapter.getCount(); i++) {
                        RecommendAuthorBean recommendAuthorBean = recommendAuthorAdapter.getItem(i);
                        // Only subscribe events (is_subscribe == 1) select an item; if several
                        // items share the id, the last one found is the one removed.
                        if (recommendAuthorBean.getAuto_id() == author_id && is_subscribe == 1) {
                            actionBean = recommendAuthorBean;
                        }
                    }
                    if (actionBean != null) {
                        // The list is refreshed only when the adapter reports that the item was
                        // actually removed.
                        if (recommendAuthorAdapter.removeItem(actionBean)) {
                            recommendAuthorAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    }
}
