package com.dalsaza.project.view;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * A PageIndicator is responsible to show an indicator of the total views number
 * and the current view position. The PageIndicator behaves like a
 * {@link ViewPager.OnPageChangeListener} and can deleget its method calls to
 * it.
 */
public interface PageIndicator extends OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            the bind the indicator.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            the bind the indicator.
	 * @param initialPosition
	 *            the current Position.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the
	 * views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 * @see ViewPager#setCurrentItem(int)
	 */
	void setCurrentItem(int item);

	/**
	 * Call when the bound pager's adapter data changes, so the indicator can redraw for the new
	 * page count and current position.
	 */
	void notifyDataSetChanged();

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 *            the listener to forward events.
	 */
	void setOnPageChangeListener(OnPageChangeListener listener);
}
