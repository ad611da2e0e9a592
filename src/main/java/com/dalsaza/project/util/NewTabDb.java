/*
 * Static tables for a four-tab layout: labels, normal icons, highlighted icons and fragment
 * classes. Callers pair them by index, so all four arrays must keep the same order and length.
 * Each call returns a new array.
 */
package com.dalsaza.project.util;

import com.dalsaza.project.R;
import com.dalsaza.project.fragment.ContentClassificationFragment;
import com.dalsaza.project.fragment.ListenBookFragment;
import com.dalsaza.project.fragment.OralTrainingFragment;
import com.dalsaza.project.fragment.PersionFragment;

/**
 * Tab切换信息
 *
 */
public class NewTabDb {


    /**
     * 获取Tab 显示的文字
     *
     * @return
     */
    public static String[] getTabsTxt() {
        String[] tabs = {"原声听力", "内容分类", "口语训练", "我的"};
        return tabs;
    }

    /**
     * 获取Tab 显示的图标
     *
     * @return
     */
    public static int[] getTabsImg() {
        int[] ids = {R.mipmap.icon_listen, R.mipmap.icon_fenlei, R.mipmap.icon_kouyulianxi, R.mipmap.icon_wode};
        return ids;
    }

    /**
     * 获取Tab 选中的图标
     *
     * @return
     */
    public static int[] getTabsImgLight() {
        int[] ids = {R.mipmap.icon_listen_light, R.mipmap.icon_fenlei_light, R.mipmap.icon_kouyulianxi_light, R.mipmap.icon_wode_light};

        return ids;
    }

    /**
     * 获取Fragment
     *
     * @return
     */
    public static Class[] getFragments() {

        // Entry i is the fragment shown for label i of getTabsTxt.
        Class[] fragments = {ListenBookFragment.class, ContentClassificationFragment.class, OralTrainingFragment.class, PersionFragment.class};
        return fragments;
    }

}
