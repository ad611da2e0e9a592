/*
 * Serves the tab fragments from the given list by position. FragmentPagerAdapter keeps each
 * created fragment in the FragmentManager.
 */
package com.dalsaza.project.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订阅名家页的两个标签页（已订阅、推荐）
 */
public class BookPageFragmentAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> newsChannelList;

    public BookPageFragmentAdapter(FragmentManager fm, List<? extends Fragment> newsChannelList) {
        super(fm);
        this.newsChannelList = newsChannelList;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount; it is not checked here.
        return newsChannelList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero tabs.
        return newsChannelList == null ? 0 : newsChannelList.size();
    }
}
