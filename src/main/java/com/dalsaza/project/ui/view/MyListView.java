/*
 * Adds a pull-to-refresh header above the list rows. The header is inflated and measured once
 * during construction, then kept out of view by a top padding of minus its own height. onScroll
 * records the first visible position. When that position is 0, onTouchEvent measures the finger's
 * downward distance from a recorded start Y and moves a state field among DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH and REFRESHING. changeHeaderState then sets the arrow, progress bar, tip text
 * and padding for each state. Lifting the finger in RELEASE_To_REFRESH calls the listener's
 * onRefresh, and the header stays shown until onRefreshComplete is called.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaza.project.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	// header states
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;


	private RotateAnimation rotateUp;

	private RotateAnimation rotateDown;

	/**
	 * Measured header height, used both as the hidden offset (negative top padding) and as the
	 * scaled pull distance needed to reach RELEASE_To_REFRESH.
	 */
	private int headerHeight;

	/**
	 * Updated by onScroll; a pull is only recorded while this is 0, which is the header's
	 * position.
	 */
	private int firstVisibleItem;

	private int lastVisibleItem;

	/**
	 * True once startY holds the start of the current pull; cleared on UP and CANCEL so each
	 * gesture records a fresh start.
	 */
	private boolean isRecorded;

	private int startY;

	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH so that a later fall back to PULL_To_REFRESH plays
	 * rotateDown once.
	 */
	private boolean isBack;

	private boolean isLoading;

	private OnRefreshListener listener;

	private LayoutInflater inflater;

	private LinearLayout headerLayout;

	private int headerWidth;

	private TextView tipText;

	private TextView timeText;

	private ImageView arrowImage;

	private ProgressBar progressBar;
	
	/**
	 * downY is overwritten on every move, so the dy computed in onTouchEvent is the change since
	 * the previous event.
	 */
	private float downX, downY;
	
	private int touchSlop;
	
	/**
	 * Set when a single move goes upward by more than touchSlop; cleared on each down.
	 */
	private boolean isMoved;

	public MyListView(Context context) {
		super(context);
		initView(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Reads only its argument, so callers assign the state field first; REFRESHING pads the header
	 * to fully shown and DONE pads it back out of view.
	 */
	private void changeHeaderState(int state) {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);

			// Clearing first makes the flip restart from 0 degrees; fillAfter keeps the arrow
			// flipped afterward.
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUp);

			tipText.setText("释放刷新");

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			// Only a return from RELEASE_To_REFRESH rotates the arrow back; otherwise the arrow
			// stays unrotated.
			if (isBack) {
				isBack = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDown);

				tipText.setText("下拉刷新");
			} else {

				tipText.setText("下拉刷新");
			}

			break;
		case REFRESHING:
			headerLayout.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipText.setText("正在更新");

			timeText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.goicon);
			tipText.setText("下拉刷新");

			timeText.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void initView(Context context) {
		this.setCacheColorHint(context.getResources().getColor(R.color.trans));
		
		
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so it has no layout params; measureView supplies defaults for
		// that case.
		headerLayout = (LinearLayout) inflater.inflate(R.layout.header, null);

		arrowImage = (ImageView) headerLayout.findViewById(R.id.head_arrowImg);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		progressBar = (ProgressBar) headerLayout
				.findViewById(R.id.head_progressBar);
		tipText = (TextView) headerLayout.findViewById(R.id.head_tipsTv);
		timeText = (TextView) headerLayout.findViewById(R.id.head_lastUpdatedTv);

		// The header has not been laid out yet, so it is measured here to make getMeasuredHeight
		// valid; with a height of 0 the negative padding would not hide it.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();

		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);

		// Passing false makes the header unselectable; it becomes list position 0.
		this.addHeaderView(headerLayout, null, false);

		this.setOnScrollListener(this);

		// Flips the arrow a half turn about its center in 250 ms; rotateDown undoes it in 200 ms.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);

		state = DONE;
		isLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// One past the last visible position: first 3 with 5 visible gives 8.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actionType = event.getAction();
		float currX = event.getX();
		float currY = event.getY();
		switch (actionType) {
		case MotionEvent.ACTION_DOWN:
			downX = currX;
			downY = currY;
			isMoved = false;
			// If the list is not at the top on down, the start is recorded instead on the first
			// move where it reaches the top.
			if (firstVisibleItem == 0) {
				if (!isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
					Log.e("listview", "在down时候记录当前位置");
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float dy = currY - downY;
			Log.e("比较",Math.abs(dy)+"=="+touchSlop);
			// Negative dy means the finger moved up since the previous event.
			if (Math.abs(dy) > touchSlop && 0 >  dy) {
				isMoved = true;
			}
			int moveY = (int) event.getY();
			if (!isRecorded && firstVisibleItem == 0) {
				isRecorded = true;
				startY = moveY;
			}
			// While refreshing or loading the header is left alone.
			if (state != REFRESHING && isRecorded && state != LOADING) {

				// These are separate ifs, so a state set in one block is handled by the next in
				// the same event; for example DONE to PULL_To_REFRESH also gets its padding
				// applied at once.
				if (state == RELEASE_To_REFRESH) {
					// Keeps the list pinned at the top while the header is being pulled.
					this.setSelection(0);
					// The distance is divided by 3 as resistance: with headerHeight 60, a pull of
					// 90 px gives 30, still PULL_To_REFRESH, and 180 px is needed for
					// RELEASE_To_REFRESH.
					if ((moveY - startY) / 3 < headerHeight
							&& (moveY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderState(state);
					} else if (moveY - startY <= 0) {
						state = DONE;
						changeHeaderState(state);
					}
				}

				if (state == PULL_To_REFRESH) {
					this.setSelection(0);
					if ((moveY - startY) / 3 >= headerHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderState(state);
					} else if (moveY - startY <= 0) {
						state = DONE;
						changeHeaderState(state);
					}
				}
				if (state == DONE) {
					if (moveY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderState(state);
					}
				}

				if (state == PULL_To_REFRESH) {
					// Padding grows from -headerHeight at no pull to 0 at three header heights;
					// with headerHeight 60 and a 90 px pull it is -30, half shown.
					headerLayout.setPadding(0, (moveY - startY) / 3 + (-1)
							* headerHeight, 0, 0);
				}

				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the header is shown fully and further pulling does not
					// move it.
					headerLayout.setPadding(0, 0, 0, 0);

				}

			}

			downY = currY;
			break;
		}
		case MotionEvent.ACTION_UP:
			if (state != REFRESHING && state != LOADING) {

				// PULL_To_REFRESH is checked first so its change to DONE cannot fall into the
				// release branch below.
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderState(state);
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderState(state);
					if (listener != null) {
						listener.onRefresh();
					}
				}
			}
			// Cleared so the next gesture records a new start.
			isRecorded = false;
			isBack = false;

			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING && state != LOADING) {
				state = DONE;
				changeHeaderState(state);
			}
			isRecorded = false;
			isBack = false;

			break;

		}
		// Always passed on so the list still scrolls and handles taps normally.
		return super.onTouchEvent(event);

	}
	

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Hides the header again once a refresh has finished.
	 */
	public void onRefreshComplete() {
		// Until this runs, state stays REFRESHING and every pull is ignored.
		state = DONE;
		changeHeaderState(state);
	}

	/**
	 * Measures a view that has no parent yet: a parent spec of 0 is UNSPECIFIED, so width is
	 * unconstrained, and height is exact only for a positive fixed height, otherwise the view
	 * takes its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
