/*
 * Same table shape as NewTabDb, but for a two-tab layout, paired by index across labels, icons,
 * highlighted icons and fragments.
 */
package com.dalsaza.project.util;

import com.dalsaza.project.R;
import com.dalsaza.project.fragment.LearningFragment;
import com.dalsaza.project.fragment.PersionFragment;

/**
 * Tab切换信息
 *
 */
public class TabDb {


    /**
     * 获取Tab 显示的文字
     *
     * @return
     */
    public static String[] getTabsTxt() {
        String[] tabs = {"学习" , "我的"};
        return tabs;
    }

    /**
     * 获取Tab 显示的图标
     *
     * @return
     */
    public static int[] getTabsImg() {
        int[] ids = {R.mipmap.listen_focus, R.mipmap.my_up};
        return ids;
    }

    /**
     * 获取Tab 选中的图标
     *
     * @return
     */
    public static int[] getTabsImgLight() {
        // Uses different resources from getTabsImg at the same indices; keep both arrays in tab
        // order.
        int[] ids = {R.mipmap.listen_noumal, R.mipmap.my_down};

        return ids;
    }

    /**
     * 获取Fragment
     *
     * @return
     */
    public static Class[] getFragments() {

        Class[] fragments = { LearningFragment.class , PersionFragment.class};
        return fragments;
    }

}
