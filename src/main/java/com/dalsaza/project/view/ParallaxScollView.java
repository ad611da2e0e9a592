/*
 * Stretches a header view by changing its layout height while the view is scrolled to the top and
 * the finger pulls down, and restores that height on release or cancel. The resting height is read
 * from the header on each touch until it is positive, which happens once the header has been laid
 * out.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 头图可拉伸的ScrollView：在顶部继续下拉时头图变高（最多为原高度的zoomRatio倍），松手后恢复。
 */
public class ParallaxScollView extends ScrollView {

	private View mImageView;
	private int mZoomRatio = 2;
	private int mImageHeight = -1;
	private float mLastY = -1;

	public ParallaxScollView(Context context) {
		super(context);
	}

	public ParallaxScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomRatio(int zoomRatio) {
		mZoomRatio = zoomRatio;
	}

	public void setParallaxImageView(View imageView) {
		mImageView = imageView;
		mImageHeight = -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mImageView != null) {
			if (mImageHeight <= 0) {
				mImageHeight = mImageView.getHeight();
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// A negative mLastY marks the first move of a gesture, which changes nothing.
				float dy = mLastY < 0 ? 0 : y - mLastY;
				mLastY = y;
				int current = mImageView.getHeight();
				// Once the header is stretched, moves in either direction keep resizing it, so
				// pushing up shrinks the header before the content scrolls.
				if (getScrollY() == 0 && mImageHeight > 0 && (dy > 0 || current > mImageHeight)) {
					// Half of the finger's travel goes into the header's height.
					setImageHeight(Math.max(mImageHeight, Math.min(mImageHeight * mZoomRatio, current + (int) (dy / 2))));
					// While the header stays above its resting height the event is consumed, so
					// ScrollView does not scroll. For example, base 300, ratio 2, current 300 and
					// dy 40 set the height to 320 and return true.
					if (current + dy / 2 > mImageHeight) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (mImageHeight > 0) {
					setImageHeight(mImageHeight);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		// Skipping an unchanged height avoids a layout request on every move.
		if (lp != null && lp.height != height) {
			lp.height = height;
			mImageView.setLayoutParams(lp);
		}
	}
}
