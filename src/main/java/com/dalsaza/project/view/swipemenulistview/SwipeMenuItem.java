/*
 * A plain settings holder whose package fields SwipeMenuListView reads when it builds a row; the
 * constructor ignores its context.
 */
package com.dalsaza.project.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单中的一项：背景、宽度（像素）和文字。
 */
public class SwipeMenuItem {

	Drawable background;
	int width;
	String title;
	/**
	 * Zero, the default, keeps the TextView's own text size.
	 */
	int titleSize;
	/**
	 * If never set, this stays 0, which is passed to setTextColor as a fully transparent colour.
	 */
	int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Text size in sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
