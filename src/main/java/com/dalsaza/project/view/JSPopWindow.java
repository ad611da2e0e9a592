/*
 * Popup of a fixed 293 by 100 dp that shows a layout inflated from the given resource, with
 * getContentView returning that inflated view.
 */
package com.dalsaza.project.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.dalsaza.project.R;
import com.dalsaza.project.util.UIUtils;

public class JSPopWindow extends PopupWindow {

	private View mView;
	private Activity mContext;

	public JSPopWindow(Activity context,
			int layoutResource) {
		super(context);

		this.mContext = context;

		mView = mContext.getLayoutInflater().inflate(layoutResource, null);
		
		// The size is fixed in dp and does not come from the inflated layout.
		int width = UIUtils.dip2px(293, context);
		int height = UIUtils.dip2px(100, context);

		setContentView(mView);

		setWidth(width);

		setHeight(height);

		setFocusable(true);

		setOutsideTouchable(true);

		update();

		// A background drawable is set so that, with focusable and outside-touchable on, a touch
		// outside closes the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setAnimationStyle(R.style.share_popwindow_anim_style);

	}

	@Override
	public View getContentView() {

		return mView;
	}
}
