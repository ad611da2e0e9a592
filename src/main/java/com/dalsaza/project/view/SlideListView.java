/*
 * Lets a list row slide left by changing its scrollX, which reveals the row's last child lying
 * past its right edge. On ACTION_DOWN, dispatchTouchEvent picks the row and closes any other open
 * row. On ACTION_MOVE, onInterceptTouchEvent or onTouchEvent calls startSlide to choose between a
 * horizontal slide and a vertical list scroll. onTouchEvent then moves the row and, on release,
 * snaps it open or closed. At most one row is open, tracked in mOpenRow.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑的ListView：MOD_RIGHT时，条目布局的最后一个子控件（如删除按钮）放在条目右边界之外，
 * 向左滑动条目即露出它，滑过一半松手停在打开状态，否则收回。
 */
public class SlideListView extends ListView {

	/** 不能滑动 */
	public static final int MOD_FORBID = 0;
	/** 向左滑，露出右侧的控件 */
	public static final int MOD_RIGHT = 2;

	/**
	 * With the default MOD_FORBID, no row is ever chosen for sliding.
	 */
	private int mMode = MOD_FORBID;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private View mSlideRow;
	private View mOpenRow;
	private int mStartScroll;
	private boolean mSliding;

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void initSlideMode(int mode) {
		mMode = mode;
	}

	/** Closes the row that is slid open. */
	public void scrollBack() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	/** Whether the row at this position may slide. */
	protected boolean canSlide(int position) {
		return true;
	}

	private static int revealWidth(View row) {
		ViewGroup group = (ViewGroup) row;
		// A row with fewer than two children reveals nothing and never opens. The cast holds
		// because only ViewGroup rows become mSlideRow.
		return group.getChildCount() < 2 ? 0 : group.getChildAt(group.getChildCount() - 1).getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (mOpenRow != null && mOpenRow != row) {
				scrollBack();
			}
			mSlideRow = mMode == MOD_RIGHT && row instanceof ViewGroup && canSlide(position) ? row : null;
			// Starting from the row's current scroll lets an open row be dragged closed from where
			// it stands.
			mStartScroll = mSlideRow == null ? 0 : mSlideRow.getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startSlide(MotionEvent ev) {
		if (!mSliding && mSlideRow != null) {
			float dx = mDownX - ev.getX(), dy = ev.getY() - mDownY;
			// dx is positive when the finger moves left. A slide starts only when dx passes the
			// touch slop and outweighs the vertical travel.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mSliding = true;
			} else if (Math.abs(dy) > mTouchSlop) {
				// A vertical drag scrolls the list: close the open row and leave this gesture alone.
				scrollBack();
				mSlideRow = null;
			}
		}
		return mSliding;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!mSliding && action == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			// The list stops its own press/scroll handling for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSliding) {
			return super.onTouchEvent(ev);
		}
		int width = revealWidth(mSlideRow);
		if (action == MotionEvent.ACTION_MOVE) {
			// The row's scroll follows the finger, clamped to 0..width. For example, width 120,
			// start 0 and 80px of travel to the left give 80, and releasing there opens the row to
			// 120 because 80 > 60.
			int x = mStartScroll + (int) (mDownX - ev.getX());
			mSlideRow.scrollTo(Math.max(0, Math.min(width, x)), 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (width > 0 && mSlideRow.getScrollX() > width / 2) {
				mSlideRow.scrollTo(width, 0);
				mOpenRow = mSlideRow;
			} else {
				mSlideRow.scrollTo(0, 0);
				if (mOpenRow == mSlideRow) {
					mOpenRow = null;
				}
			}
			mSliding = false;
		}
		// Every event of a slide is consumed, so the list neither scrolls nor clicks during it.
		return true;
	}
}
