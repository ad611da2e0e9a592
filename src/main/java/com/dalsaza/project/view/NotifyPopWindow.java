/*
 * Focusable popup that wraps a supplied view at full parent width and the given height, using
 * left_popwindow_anim_style. The one-argument constructor sets only the context.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalsaza.project.R;

public class NotifyPopWindow extends PopupWindow {

	private View mView;
	private Context mContext;

	public NotifyPopWindow(Context context, View layoutResource,int width,int height) {
		super(layoutResource,ViewGroup.LayoutParams.FILL_PARENT, height);
		// An empty BitmapDrawable background lets a touch outside close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.left_popwindow_anim_style);
		this.mContext = context;
		this.mView = layoutResource;
	}

	public NotifyPopWindow(Context context) {
		super(context);
		this.mContext = context;
	}
}
