/*
 * Collects, in order, the items a SwipeMenuCreator adds, for SwipeMenuListView to turn into views.
 * getMenuItems returns the live list, not a copy.
 */
package com.dalsaza.project.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表条目左滑后露出的菜单，由SwipeMenuCreator填入菜单项。
 */
public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
