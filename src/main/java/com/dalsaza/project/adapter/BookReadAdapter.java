/*
 * Pages a fixed fragment list by position, and FragmentPagerAdapter keeps each created fragment in
 * the FragmentManager.
 */
package com.dalsaza.project.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 播放页的目录和字幕两页
 */
public class BookReadAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;

    public BookReadAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
