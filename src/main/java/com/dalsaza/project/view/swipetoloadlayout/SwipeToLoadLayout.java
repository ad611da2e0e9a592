/*
 * Moves the content child and the header and footer stacked around it by one shared offset. Every
 * state change goes through setOffset, which stores mOffset and requests a layout, and onLayout
 * then places the target at that offset with the header just above it and the footer just below.
 * On a move past the touch slop, startDrag turns the gesture into a drag only when the target
 * cannot scroll further that way. onTouchEvent then tracks the finger, and on release compares the
 * offset with distance() to start a refresh, start loading more, or drop back to 0. Refreshing and
 * loading more exclude each other, and ending either one notifies its trigger and resets the
 * offset.
 */
package com.dalsaza.project.view.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalsaza.project.R;

/**
 * 下拉刷新、上拉加载更多的容器。子控件按id区分：可选的头部swipe_refresh_header、
 * 内容swipe_target、可选的尾部swipe_load_more_footer，竖直排列，头部在内容上方、尾部在下方，平时不可见。
 * 内容到顶后下拉、到底后上拉超过头部（尾部）的高度松手，或调用setRefreshing(true)/setLoadingMore(true)，
 * 即回调监听器；头部、尾部实现了SwipeTrigger等接口时同时通知它们。
 */
public class SwipeToLoadLayout extends ViewGroup {

	/**
	 * Found by id in onFinishInflate; any of the three may stay null, and each method that uses
	 * them checks for that or goes through height() or instanceof, which accept null.
	 */
	private View mHeader, mTarget, mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * These only gate starting: turning one off does not stop a refresh or load that is already
	 * running.
	 */
	private boolean mRefreshEnabled = true, mLoadMoreEnabled = true;
	/**
	 * At most one of these is true, because each setter refuses to start while the other is set.
	 */
	private boolean mRefreshing, mLoadingMore;
	/** Vertical offset of the target: above 0 the header shows, below 0 the footer. */
	private int mOffset;
	private final int mTouchSlop, mDefaultDistance;
	private float mDownY;
	/**
	 * mPullDown fixes the direction when the drag starts, so moving the finger back past the start
	 * point holds the offset at 0 instead of switching to the other trigger.
	 */
	private boolean mDragging, mPullDown;

	public SwipeToLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at a density of 2.0 this is 128 pixels.
		mDefaultDistance = (int) (64 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children with any other id are neither measured nor laid out by this class.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() == R.id.swipe_refresh_header) {
				mHeader = child;
			} else if (child.getId() == R.id.swipe_target) {
				mTarget = child;
			} else if (child.getId() == R.id.swipe_load_more_footer) {
				mFooter = child;
			}
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		mRefreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	public void setRefreshing(boolean refreshing) {
		// Returns early when nothing changes; a start is refused while refreshing is disabled or
		// while loading more, but stopping is always allowed.
		if (refreshing == mRefreshing || (refreshing && (!mRefreshEnabled || mLoadingMore))) {
			return;
		}
		mRefreshing = refreshing;
		if (refreshing) {
			// Holds the target down by the header's full height so the header stays in view during
			// the refresh; with no header the offset is 0.
			setOffset(height(mHeader));
			// The header gets onRelease and then onRefresh before the listener runs, in the same
			// order whether the refresh began from a drag or from this call.
			if (mHeader instanceof SwipeTrigger) {
				((SwipeTrigger) mHeader).onRelease();
			}
			if (mHeader instanceof SwipeRefreshTrigger) {
				((SwipeRefreshTrigger) mHeader).onRefresh();
			}
			if (mRefreshListener != null) {
				mRefreshListener.onRefresh();
			}
		} else {
			// Stopping gives the header onComplete and then onReset, with the offset put back to 0
			// in between.
			finish(mHeader);
		}
	}

	public void setLoadingMore(boolean loadingMore) {
		if (loadingMore == mLoadingMore || (loadingMore && (!mLoadMoreEnabled || mRefreshing))) {
			return;
		}
		mLoadingMore = loadingMore;
		if (loadingMore) {
			// A negative offset lifts the target by the footer's height so the footer shows below
			// it.
			setOffset(-height(mFooter));
			if (mFooter instanceof SwipeTrigger) {
				((SwipeTrigger) mFooter).onRelease();
			}
			if (mFooter instanceof SwipeLoadMoreTrigger) {
				((SwipeLoadMoreTrigger) mFooter).onLoadMore();
			}
			if (mLoadMoreListener != null) {
				mLoadMoreListener.onLoadMore();
			}
		} else {
			finish(mFooter);
		}
	}

	private void finish(View trigger) {
		if (trigger instanceof SwipeTrigger) {
			((SwipeTrigger) trigger).onComplete();
		}
		reset(trigger);
	}

	private void reset(View trigger) {
		setOffset(0);
		if (trigger instanceof SwipeTrigger) {
			((SwipeTrigger) trigger).onReset();
		}
	}

	private static int height(View v) {
		// This is the measured height, so it is 0 before the first measure pass, and
		// setRefreshing(true) called that early leaves the offset at 0.
		return v == null ? 0 : v.getMeasuredHeight();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// mOffset is read only in onLayout, so a new layout pass is needed before the children
		// move.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; the content child then gets exactly that size minus
		// padding, so it fills the visible area.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (mTarget != null) {
			mTarget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		if (mHeader != null) {
			// Header and footer are measured with the parent's own specs, and their measured
			// heights set both the trigger distance and how far setRefreshing or setLoadingMore
			// shifts the target.
			measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
		}
		if (mFooter != null) {
			measureChild(mFooter, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		// Example: with padding top 0 and mOffset 120, the target's top is at 120 and the header
		// spans from 120 minus its height up to 120, sliding it into view.
		int top = getPaddingTop() + mOffset;
		int bottom = top + (mTarget == null ? 0 : mTarget.getMeasuredHeight());
		if (mTarget != null) {
			mTarget.layout(left, top, left + mTarget.getMeasuredWidth(), bottom);
		}
		if (mHeader != null) {
			mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
		}
		if (mFooter != null) {
			mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
		}
	}

	/** Starts a drag when the finger pulls down at the target's top or up at its bottom. */
	private boolean startDrag(float y) {
		// No new drag starts while one is running or while refreshing or loading more; a drag
		// already running just returns true.
		if (!mDragging && !mRefreshing && !mLoadingMore && mTarget != null) {
			float dy = y - mDownY;
			// canScrollVertically(-1) being false means the target is at its top, so a downward
			// move past the slop becomes a pull; the check with 1 tests the bottom for an upward
			// move.
			if ((dy > mTouchSlop && mRefreshEnabled && !mTarget.canScrollVertically(-1))
					|| (dy < -mTouchSlop && mLoadMoreEnabled && !mTarget.canScrollVertically(1))) {
				mDragging = true;
				mPullDown = dy > 0;
				View trigger = mPullDown ? mHeader : mFooter;
				if (trigger instanceof SwipeTrigger) {
					((SwipeTrigger) trigger).onPrepare();
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded here as well as in onTouchEvent, because when a child
			// consumes the down, onTouchEvent never sees it.
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, after which moves
			// arrive in onTouchEvent.
			return startDrag(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			// Claiming the down keeps the gesture coming here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev.getY())) {
				// Half of the finger's travel moves the target, only in the direction the drag began.
				int offset = (int) ((ev.getY() - mDownY) / 2);
				// Example: a finger 300 pixels below mDownY gives an offset of 150; if the finger
				// moves back above mDownY during a pull-down, the offset stays at 0.
				offset = mPullDown ? Math.max(0, offset) : Math.min(0, offset);
				setOffset(offset);
				View trigger = mPullDown ? mHeader : mFooter;
				if (trigger instanceof SwipeTrigger) {
					((SwipeTrigger) trigger).onMove(offset, false, !mPullDown);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Example: with a 150-pixel header, an offset of 150 or more starts a refresh,
				// while 149 resets to 0.
				if (mPullDown && mOffset >= distance(mHeader)) {
					setRefreshing(true);
				} else if (!mPullDown && -mOffset >= distance(mFooter)) {
					setLoadingMore(true);
				} else {
					reset(mPullDown ? mHeader : mFooter);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** How far the target must be pulled to start: the header's (footer's) height, or 64dp without one. */
	private int distance(View v) {
		int h = height(v);
		// A header or footer measured at 0 also falls back to the default.
		return h > 0 ? h : mDefaultDistance;
	}
}
