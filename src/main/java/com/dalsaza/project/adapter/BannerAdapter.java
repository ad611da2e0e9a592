/*
 * Gives the ViewPager one fragment per page, taken from the supplied list by position.
 */
package com.dalsaza.project.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 轮播图的页面，每张图一个 BannerItemFragment。调用方每次刷新都会新建一个适配器，
 * 所以用 FragmentStatePagerAdapter，旧的页面不会被复用。
 */
public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> bannerFragments;

    public BannerAdapter(FragmentManager fm, List<? extends Fragment> bannerFragments) {
        super(fm);
        // Keeps the caller's list reference, not a copy.
        this.bannerFragments = bannerFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // No bounds check is made, so position must be below getCount.
        return bannerFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of a crash.
        return bannerFragments == null ? 0 : bannerFragments.size();
    }
}
