/*
 * Slides a full-size content panel sideways to uncover a menu lying beneath it: negative scrollX
 * shows the left menu and positive scrollX shows the right. The content sits in this view's one
 * FrameLayout child, while the two menu views are only referenced; their widths define the open
 * positions -leftWidth and +rightWidth. A horizontal move past touchSlop starts a drag, and
 * getDirection and updateScrollBounds store the direction and clamping range in fields.
 * onTouchEvent then follows the finger within that range, and on release animateScrollBy settles
 * to the nearest rest position through the Scroller, which computeScroll advances each frame.
 * Several paths read the menu widths with no null check, so both menus must be set before touch or
 * toggle.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingView extends ViewGroup {
	/**
	 * Last result of getDirection, read by updateScrollBounds and by the clamping in onTouchEvent.
	 */
	private int direction;

	private FrameLayout contentLayout;

	private View leftView;

	private static final String TAG = null;

	private float downX;

	private float downY;

	private boolean isDragging;

	private VelocityTracker velocityTracker;

	/**
	 * Clamp range for dragging; the names do not imply order, since for the left menu min is 0 and
	 * max is -leftWidth.
	 */
	private float minScrollX;

	private float maxScrollX;

	private Scroller scroller;

	/**
	 * Cached by getScrollState; the clamping in onTouchEvent reads this cached value without
	 * recomputing it.
	 */
	private int scrollState;

	private int touchSlop;

	private View rightView;

	/**
	 * Static, so it is shared by every instance; while false, a left swipe from the center does
	 * not start a drag.
	 */
	private static boolean rightMenuEnabled = false;

	/**
	 * modeNone and modeOne double as direction values; modeCenter, modeLeft and modeRight (2, 3,
	 * 4) are rest positions, and modeUnknown means between them.
	 */
	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeCenter = modeOne + 1;
	private final int modeLeft = modeCenter + 1;
	private final int modeRight = modeLeft + 1;
	private final int modeUnknown = -1;
	private boolean isMenuTouched = false;
	private boolean isVerticalScroll = false;

	// 0 for a swipe to the right, 1 for a swipe to the left
	private int getDirection(float deltaX) {
		// Also stores the result in direction; a zero delta counts as modeNone.
		if (deltaX >= 0.0F)
			direction = modeNone;
		else
			direction = modeOne;
		return direction;
	}

	public SlidingView(Context context) {
		super(context);
		initView();
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void animateScrollBy(int gap) {
		int startScrollX = getScrollX();
		// Animates X from the current scroll by gap over 500 ms; invalidate schedules the draw
		// that calls computeScroll.
		scroller.startScroll(startScrollX, getScrollY(), gap, getScrollY(), 500);
		invalidate();
	}

	private void initView() {
		contentLayout = new FrameLayout(getContext());
		contentLayout.setBackgroundColor(Color.BLACK);
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Added through super as this view's child; the menus are children of the parent
		// SlidingMenu instead.
		super.addView(contentLayout, p);
	}

	private void updateScrollBounds() {
		// With leftWidth 200 at the center, a rightward swipe gives min 0 and max -200; a leftward
		// one allows up to rightWidth only when the right menu is enabled, else pins to 0. In
		// modeUnknown the previous bounds stay.
		if (getScrollState() == modeCenter) {
			if (direction == modeNone) {
				minScrollX = 0.0F;
				maxScrollX = -leftView.getWidth();
			} else if (direction == modeOne)
				if (rightMenuEnabled) {
					minScrollX = 0.0F;
					maxScrollX = rightView.getWidth();
				} else {
					minScrollX = 0.0F;
					maxScrollX = 0.0F;
				}
		} else if (getScrollState() == modeLeft) {
			if (direction == modeNone) {
				minScrollX = 0.0F;
				maxScrollX = -leftView.getWidth();
			} else if (direction == modeOne) {
				minScrollX = 0.0F;
				maxScrollX = -leftView.getWidth();
			}
		} else if (getScrollState() == modeRight)
			if (direction == modeNone) {
				minScrollX = rightView.getWidth();
				maxScrollX = 0.0F;
			} else if (direction == modeOne) {
				minScrollX = 0.0F;
				maxScrollX = rightView.getWidth();
			}
	}

	private int getLeftWidth() {
		if (leftView == null) {
			return 0;
		} else {
			return leftView.getWidth();
		}

	}

	private int getRightWidth() {
		if (rightView == null) {
			return 0;
		} else {
			return rightView.getWidth();
		}

	}

	private int getScrollState() {

		// Uses the Scroller's current X, not getScrollX, and needs an exact match; any other value
		// is modeUnknown. Before any animation the Scroller reports 0, so a fresh view counts as
		// modeCenter.
		if (scroller.getCurrX() == 0) {
			scrollState = modeCenter;
		} else if (scroller.getCurrX() == -leftView.getWidth()) {
			scrollState = modeLeft;
		} else if (scroller.getCurrX() == rightView.getWidth()) {
			scrollState = modeRight;
		} else {
			scrollState = modeUnknown;
		}

		return scrollState;
	}

	private void disableDrawingCache() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Opens from 0 or closes from -leftWidth; at any other scroll position, such as mid-animation
	 * or with the right menu open, nothing moves. With leftWidth 240 at 0 the gap is -240.
	 */
	public final void toggleLeftMenu() {
		rightView.setVisibility(GONE);
		leftView.setVisibility(VISIBLE);
		int leftWidth = leftView.getWidth();
		int scrollX = getScrollX();
		if (scrollX == 0)
			animateScrollBy(-leftWidth);
		else if (scrollX == -leftWidth)
			animateScrollBy(leftWidth);
	}

	/**
	 * Content views are stacked in the FrameLayout; a later call adds on top of earlier ones.
	 */
	public final void setCenterContent(View content) {
		int len = contentLayout.getChildCount();
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(content, layoutParams);
	}

	/**
	 * Only closes: from the left-open position it scrolls back by leftWidth, from the right-open
	 * position by -rightWidth; onTouchEvent calls this on a tap with no drag.
	 */
	public final void toggleRightMenu() {
		int scrollX = getScrollX();
		int rightWidth = getRightWidth();
		int leftWidth = leftView.getWidth();
		if (scrollX == -leftWidth) {
			animateScrollBy(leftWidth);
		} else if (scrollX == rightWidth) {
			animateScrollBy(-rightWidth);
		}
	}

	public final void setRightView(View view) {
		this.rightView = view;
	}

	public final void setLeftView(View view) {
		this.leftView = view;
	}

	/**
	 * Compares the Scroller's position, so it is true once an animation's position equals
	 * rightWidth.
	 */
	public final boolean isRightMenuOpen() {
		int scrollX = scroller.getCurrX();
		int rightWidth = rightView.getWidth();
		return scrollX == rightWidth;
	}

	public void computeScroll() {

		// Called during drawing; while the Scroller runs, each call applies the next offset and
		// invalidates to request another frame, and when it ends the drag-time drawing cache is
		// turned off.
		if (scroller.isFinished()) {
			disableDrawingCache();
		} else {
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();
				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				invalidate();
			} else {
				disableDrawingCache();
			}
		}
	}

	public final boolean isLeftMenuOpen() {
		int scrollX = scroller.getCurrX();
		int leftWidth = -leftView.getWidth();
		return scrollX == leftWidth;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Returning true takes the gesture away from the content's children. With touchSlop 16, a move
	 * of dx 20 and dy 5 starts a drag, while dx 10 and dy 30 marks a vertical scroll.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnValue = false;
		int actionType = ev.getAction();
		float currX = ev.getX();
		float currY = ev.getY();
		switch (actionType) {
		case MotionEvent.ACTION_DOWN:
			downX = currX;
			downY = currY;
			isDragging = false;
			isMenuTouched = false;
			getScrollState();
			// When a menu is open, the down is taken so that a tap on the content reaches
			// onTouchEvent, which closes the menu.
			if (getScrollState() == modeRight || getScrollState() == modeLeft) {
				isMenuTouched = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Once the finger moves, an open menu alone no longer causes interception; only a drag
			// does.
			isMenuTouched = false;
			float deltaX = currX - downX;
			float xMinusDeltaX = Math.abs(deltaX);
			float yMinusDeltaY = Math.abs(currY - downY);
			if (xMinusDeltaX > touchSlop && xMinusDeltaX > yMinusDeltaY) {
				isDragging = true;
				if (getDirection(deltaX) == modeOne
						&& getScrollState() == modeCenter) {
					if (rightMenuEnabled) {
						leftView.setVisibility(GONE);
						rightView.setVisibility(VISIBLE);
					} else {
						// A leftward swipe from the center with the right menu disabled leaves the
						// events with the children.
						isDragging = false;
						updateScrollBounds();
						return returnValue;
					}
				} else if (getDirection(deltaX) == modeNone
						&& getScrollState() == modeCenter) {
					rightView.setVisibility(GONE);
					leftView.setVisibility(VISIBLE);
				}
				updateScrollBounds();
				// Resets the reference so onTouchEvent measures movement from here.
				downX = currX;
				break;
			}
			if (xMinusDeltaX < yMinusDeltaY && yMinusDeltaY > touchSlop) {
				isVerticalScroll = true;
			}
			// Moves that have not started a drag return false.
			return returnValue;
		default:
			break;
		}
		return isDragging | isMenuTouched;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the content is laid out, filling this view's bounds.
		contentLayout.layout(0, 0, r - l, b - t);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * On down, the gesture is refused when the left menu is open and the touch lies within
	 * leftWidth of the left edge, or when the right menu is open and the touch lies near the right
	 * edge.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		int actionType = ev.getAction();
		float currX = ev.getX();
		float currY = ev.getY();
		switch (actionType) {
		case MotionEvent.ACTION_DOWN: {
			boolean slideFinshed = scroller.isFinished();
			downX = currX;
			downY = currY;
			int scrollX = getScrollX();
			int leftWidth = getLeftWidth();
			// 左边手势范围
			if (scrollX == -leftWidth && downX < leftWidth)
				return false;
			int rightWidth = getRightWidth();
			// 右边手势范围
			if (scrollX == rightWidth
					&& downX > (contentLayout.getWidth() - leftWidth))
				return false;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// When interception has not already started a drag, the same slop test can start one
			// here.
			if (!isDragging) {
				float deltaX = currX - downX;
				float xMinusDeltaX = Math.abs(deltaX);
				float yMinusDeltaY = Math.abs(currY - downY);
				if (xMinusDeltaX > touchSlop && xMinusDeltaX > yMinusDeltaY) {
					if (getDirection(deltaX) == modeOne
							&& getScrollState() == modeCenter) {
						leftView.setVisibility(GONE);
						rightView.setVisibility(VISIBLE);
						if (!rightMenuEnabled) {
							return false;
						}
					} else if (getDirection(deltaX) == modeNone
							&& getScrollState() == modeCenter) {
						rightView.setVisibility(GONE);
						leftView.setVisibility(VISIBLE);
					}
					isDragging = true;
					updateScrollBounds();
					break;
				} else if (xMinusDeltaX < yMinusDeltaY
						&& yMinusDeltaY > touchSlop) {
					isVerticalScroll = true;
					return false;
				}
				break;
			}
			if (isDragging) {
				if (!scroller.isFinished())
					scroller.abortAnimation();
				int len = getChildCount();
				for (int i = 0; i < len; i++) {
					View child = getChildAt(i);
					child.setDrawingCacheEnabled(true);
				}
				// Inverted because scrollX grows as content moves left: a finger moving 30 px
				// right gives -30, uncovering more of the left menu.
				float deltaX = downX - currX;
				downX = currX;
				float oldScrollX = getScrollX();
				float newScrollX = oldScrollX + deltaX;
				// Each branch picks or resets the range for its side and direction, then clamps.
				// With leftWidth 200, old -190 and delta -30, the new -220 is clamped to -200.
				if (deltaX < 0.0F && oldScrollX < 0.0F) {
					if (direction == modeNone && scrollState == modeRight) {
						minScrollX = 0.0F;
						maxScrollX = rightView.getWidth();
						if (newScrollX < minScrollX)
							newScrollX = minScrollX;
						else if (newScrollX > maxScrollX)
							newScrollX = maxScrollX;
					} else if (newScrollX > minScrollX)
						newScrollX = minScrollX;
					else if (newScrollX < maxScrollX)
						newScrollX = maxScrollX;
				} else if (deltaX > 0.0F && oldScrollX > 0.0F) {
					if (direction == modeOne && scrollState == modeLeft) {
						maxScrollX = 0.0F;
						minScrollX = -leftView.getWidth();
						if (newScrollX < minScrollX)
							newScrollX = minScrollX;
						else if (newScrollX > maxScrollX)
							newScrollX = maxScrollX;
					} else if (direction == modeNone && scrollState == modeRight) {
						minScrollX = 0.0F;
						maxScrollX = rightView.getWidth();
						if (newScrollX <= minScrollX)
							newScrollX = minScrollX;
						else if (newScrollX > maxScrollX)
							newScrollX = maxScrollX;
					} else if (direction == modeOne && scrollState == modeCenter) {
						minScrollX = 0.0F;
						maxScrollX = rightView.getWidth();
						if (newScrollX <= minScrollX)
							newScrollX = minScrollX;
						else if (newScrollX > maxScrollX)
							newScrollX = maxScrollX;
					} else if (newScrollX < minScrollX)
						newScrollX = minScrollX;
					else if (newScrollX > maxScrollX)
						newScrollX = maxScrollX;
				} else if (deltaX > 0.0F && oldScrollX <= 0.0F
						&& direction == modeNone) {
					if (newScrollX > minScrollX)
						newScrollX = minScrollX;
					else if (newScrollX < maxScrollX)
						newScrollX = maxScrollX;
				} else if (deltaX < 0.0F && oldScrollX > 0.0F
						&& direction == modeOne) {
					if (scrollState == modeCenter) {
						minScrollX = rightView.getWidth();
						maxScrollX = 0.0F;
						if (newScrollX > minScrollX)
							newScrollX = minScrollX;
						else if (newScrollX < maxScrollX)
							newScrollX = maxScrollX;
					} else if (newScrollX <= minScrollX)
						newScrollX = minScrollX;
					else if (newScrollX > maxScrollX)
						newScrollX = maxScrollX;
				}
				scrollTo((int) newScrollX, getScrollY());
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				VelocityTracker localVelocityTracker = velocityTracker;
				localVelocityTracker.computeCurrentVelocity(350);
				int xVelocity = (int) localVelocityTracker.getXVelocity();
				int scrollX = getScrollX();
				int gap = 0;
				// Snaps open past half the menu width, otherwise closed: with leftWidth 200, -120
				// gets gap -80 and ends at -200, while -60 gets gap 60 and ends at 0; the right
				// side halves rightWidth by shifting.
				if (scrollX < 0) {
					if (scrollX < -getLeftWidth() / 2)
						gap = -getLeftWidth() - scrollX;
					else if (scrollX >= -getLeftWidth() / 2)
						gap = -scrollX;
				} else {
					if (scrollX > getRightWidth() >> 1)
						gap = getRightWidth() - scrollX;
					else if (scrollX <= getRightWidth() >> 1)
						gap = -scrollX;
				}
				animateScrollBy(gap);
				disableDrawingCache();
			} else {
				// A tap without a drag closes whichever menu is open.
				toggleRightMenu();
			}
			isDragging = false;
			isMenuTouched = false;

			break;
		}
		// Recycled after every event, so each call obtains a new tracker.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		// Returns true unless the checks above returned false, so the rest of the gesture keeps
		// coming here.
		return true;
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Requests a redraw after every scroll change.
		postInvalidate();
	}
}
