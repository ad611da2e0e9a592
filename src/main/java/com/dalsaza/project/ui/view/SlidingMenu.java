/*
 * Stacks a left menu, a right menu and a SlidingView in one RelativeLayout. setLeftView and
 * setRightView add the menus and store them. setCenterView then creates the SlidingView above
 * them, puts the content inside it and hands it the stored menus, so both menus must be set before
 * the center view. showLeftMenu and showRightMenu forward to that SlidingView, so they need
 * setCenterView to have run first.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	private SlidingView slidingView;
	private View leftView;
	private View rightView;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final SlidingView getSlidingView() {
		return slidingView;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void removeView(View view) {
		super.removeView(view);
	}

	/**
	 * Added last so it draws above the menus, which show through as it scrolls; each call creates
	 * and adds another SlidingView.
	 */
	public final void setCenterView(View centerView) {
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		slidingView = new SlidingView(getContext());
		addView(slidingView, layoutParams);
		slidingView.setCenterContent(centerView);
		slidingView.invalidate();
		slidingView.setLeftView(leftView);
		slidingView.setRightView(rightView);
		Log.e("********", "---------->setCenterView");
	}

	public final void setLeftView(View leftView) {
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(leftView, layoutParams);
		Log.e("********", "---------->setLeftView");
		this.leftView = leftView;
	}

	public final void setRightView(View rightView) {
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Rule 11 is RelativeLayout.ALIGN_PARENT_RIGHT, so the right menu sits at the parent's
		// right edge, beneath the content.
		layoutParams.addRule(11);
		addView(rightView, layoutParams);
		Log.e("********", "---------->setRightView");
		this.rightView = rightView;
	}

	public final void showLeftMenu() {
		slidingView.toggleLeftMenu();

	}

	public final void showRightMenu() {
		slidingView.toggleRightMenu();
	}

}
