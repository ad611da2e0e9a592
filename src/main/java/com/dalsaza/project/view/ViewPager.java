/*
 * A subclass that adds only its two constructors to the support-library ViewPager.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用自己的ViewPager，行为与支持库的ViewPager相同。
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
