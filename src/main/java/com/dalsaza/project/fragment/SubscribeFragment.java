/*
 * Shows the user's bookshelf in a grid. The bookshelf is fetched when the view is created and
 * fetched again each time the fragment becomes visible after being hidden. The reply is parsed by
 * ParserObjcet into a BookshelfsBean, whose book list feeds the adapter. A notice text stays
 * visible unless more than one book comes back. onResume and onPause report the page start and end
 * to the analytics agent.
 */
package com.dalsaza.project.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.BookshelfAdapter;
import com.dalsaza.project.entity.BookshelfsBean;
import com.dalsaza.project.entity.HeadBean;
import com.dalsaza.project.entity.SpecialMsgBean;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubscribeFragment extends BaseFragment {

    private View view;
    private GridView gridBookshelf;
    private BookshelfAdapter bookAdapter;
    private TextView text_notice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here; the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.subscribe_fragment, container, false);
        setupStart(view);
        // Loads data straight away from onCreateView, after the grid and adapter exist, since the
        // callback writes to both.
        lazyLoad();
        return view;
    }

    /* 开始设置 */
    private void setupStart(View view) {
        setBookshelf();
    }

    /* 设置我的书架 */
    private void setBookshelf() {
        gridBookshelf = (GridView) view.findViewById(R.id.frag_gridview_subscribe_bookshelf);
        text_notice = (TextView) view.findViewById(R.id.frag_sub_tv_notice);
        // 适配器
        bookAdapter = new BookshelfAdapter(getActivity());
        gridBookshelf.setAdapter(bookAdapter);
    }

    /* 获取网络数据 */
    private void getData() {
        asyncHttp.get(URLS.SUBSCRIBE_MAIN, new BookshelfsBean(), new ParserObjcet(),
                new AsyncHttpResponseClazz() {

                    @Override
                    public void onSuccess(List<String> cookies, Object obj) {
                        BookshelfsBean bookshelfsBean = (BookshelfsBean) obj;
                        // A null bean or a missing header leaves the grid and the notice
                        // unchanged.
                        if (bookshelfsBean != null) {
                            HeadBean header = bookshelfsBean.getHeader();
                            if (header != null) {
                                List<SpecialMsgBean> my_books = bookshelfsBean.getMy_books();
                                // The notice is hidden only for two or more books; with zero or
                                // one book it stays visible.
                                if (my_books != null && my_books.size() > 1) {
                                    text_notice.setVisibility(View.GONE);
                                } else {
                                    text_notice.setVisibility(View.VISIBLE);
                                }
                                // The adapter receives the list as is, even when it is null.
                                bookAdapter.setData(my_books);
                            }
                        }
                    }

                    @Override
                    public void onFailer(List<String> cookies, String errorMsg) {
                        // A failure only shows a toast; the grid keeps its previous content.
                        showToast(errorMsg);
                    }
                });
    }

    /* 懒加载 */
    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment is shown, not when it is hidden.
        if (!hidden) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs with onPause, under the same page name.
        MobclickAgent.onPageStart("SubscribeFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubscribeFragment");
        MobclickAgent.onPause(getActivity());
    }
}
