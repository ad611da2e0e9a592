/*
 * Requests the bookstore's book list from URLS.BOOKSTORE_MAIN through the base fragment's
 * asyncHttp and shows it in a ListView with a BooksAdapter. lazyLoad loads only when the view
 * exists, the fragment is visible and no load has yet succeeded. onResume requests again on every
 * resume.
 */
package com.dalsaza.project.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BooksAdapter;
import com.dalsaza.project.entity.BooksBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 书城页面，显示书城首页的图书列表.
 */
public class Bookstorefragement extends BaseFragment {
    private View view;
    private ListView listen_frag_listview;// 书城图书列表
    private boolean mHasLoadedOnce, isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_listen_bookstore, container, false);
        setupView(this.view);
        // Set before lazyLoad so that the call just below can pass its check.
        isPrepared = true;
        lazyLoad();
        return this.view;
    }

    private void setupView(View view) {
        listen_frag_listview = (ListView) view.findViewById(R.id.listen_frag_listview);
    }

    private void getData() {
        showLoading();
        asyncHttp.get(URLS.BOOKSTORE_MAIN, new BooksBean(), new ParserObjcet(), new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object data) {
                // dismissLoading runs before the result is checked, so the spinner closes even on
                // an empty result.
                BooksBean bookBean = (BooksBean) data;
                dismissLoading();
                // A null or empty result leaves mHasLoadedOnce false.
                if (null != bookBean && bookBean.getData().size() > 0) {
                    // A fresh adapter replaces the list's contents on each successful load.
                    BooksAdapter adapter = new BooksAdapter(getActivity());
                    adapter.setData(bookBean.getData());
                    listen_frag_listview.setAdapter(adapter);

                    mHasLoadedOnce = true;
                }
            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {
                // On failure the previous list, if any, stays, and only the error message is
                // shown.
                dismissLoading();
                showToast(errorMsg);
            }

        });
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            getData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
        MobclickAgent.onPageStart("Bookstorefragement");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Bookstorefragement");
        MobclickAgent.onPause(getActivity());
    }
}
