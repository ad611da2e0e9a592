/*
 * Implements a ListView with pull-to-refresh and a load-more footer. A header measured at
 * construction is hidden with a top padding equal to minus its height. onTouchEvent moves that
 * padding by a third of the drag and steps the state field between pulling (1), release-to-refresh
 * (0), refreshing (2) and idle (3); updateHeaderState then sets the arrow, text and progress to
 * match. Releasing in state 0 calls onRefresh, and onRefreshComplete returns to idle. An upward
 * drag ending in an idle scroll at the bottom calls onLoadMore. showFooter arms a 20-second
 * FooterTimeoutTask on a Timer that is cancelled on detach and recreated on attach.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.os.Handler;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaza.project.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyCommentListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * 按下时y坐标
	 */
	private int touchStartY;

	/**
	 * 下拉刷新布局
	 */
	private LinearLayout headerView;
	/**
	 * 底部刷新布局
	 */
	private LinearLayout footerView;

	private float downY;
	private float downX;

	private TextView pullText;

	private TextView timeView;

	private ImageView arrowView;

	/**
	 * 刷新进度条
	 */
	private ProgressBar progressView;

	/**
	 * 向上滑动动画
	 */
	private RotateAnimation rotateUp;

	/**
	 * 向下滑动动画
	 */
	private RotateAnimation rotateDown;

	/**
	 * 是否点击屏幕
	 */
	private boolean isTouching;

	/**
	 * 下拉刷新headerview的宽高
	 */
	private int headerWidth;

	private int headerHeight;

	/**
	 * 刷新状态
	 * <li>0 释放刷新
	 * <li>1 下拉刷新
	 * <li>2 正在刷新
	 * <li>3 刷新完毕
	 */

	private int state;

	private CommentViewListener refreshListener;

	/**
	 * 标志箭头是否已转到释放刷新状态
	 */
	private boolean flipped;

	/**
	 * 是否已设置刷新监听
	 */
	private boolean listenerAttached;

	/**
	 * Set to one past the last visible position, counting the header row.
	 */
	private int lastVisibleItem;

	private int firstVisibleItem;

	private boolean loadMoreReady;
	/**
	 * The platform's minimum distance in pixels for a move to count as a drag; only upward
	 * per-event moves larger than this arm load-more.
	 */
	private int touchSlop;

	private LayoutInflater inflater;

	// 刷新超时
	Timer timer = new Timer();
	TimerTask timeoutTask;

	Handler handler = new RefreshHandler(this);

	public MyCommentListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MyCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	/**
	 * 初始化headerView和footerView
	 * 
	 * @param context
	 */

	private void initHeader(Context context) {
		// The header is measured here, before any layout pass, so that headerHeight is known for
		// hiding it. Its width spec comes from getChildMeasureSpec with no available size, and its
		// height is exact when the layout params give a positive value and unspecified otherwise.
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(
				R.layout.pulldown_listview_header, null);
		footerView = (LinearLayout) inflater.inflate(
				R.layout.pullup_listview_footer, null);

		arrowView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowView.setMinimumWidth(70);
		arrowView.setMinimumHeight(50);
		progressView = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		pullText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		timeView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
		ViewGroup.LayoutParams layoutparams = headerView.getLayoutParams();
		if (layoutparams == null) {
			layoutparams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				layoutparams.width);
		int childHeightSpec;
		int firstHeight = layoutparams.height;
		if (firstHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(
					layoutparams.height, View.MeasureSpec.EXACTLY);
		} else
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		Log.e("------------------->", "childWidthSpec:" + childWidthSpec
				+ "_childHeightSpec:" + childHeightSpec);
		headerView.measure(childWidthSpec, childHeightSpec);

		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// Negative top padding equal to the full height pushes the header out of view; state 3
		// restores this value.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);

		headerView.invalidate();
		// Added as a non-selectable header, so it stays at position 0 and firstVisibleItem == 0
		// means the list is at the top.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);

		// Both animations turn the arrow about its center; fillAfter keeps the end angle. rotateUp
		// turns it to -180 over 250 ms, and rotateDown turns it back over 200 ms.
		rotateUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);

		state = 3;
		listenerAttached = false;
	}

	/**
	 * 主要更新箭头和文字以及位置
	 */
	private void updateHeaderState() {
		switch (state) {
		case 0:
			arrowView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateUp);

			pullText.setText("释放刷新");
			break;

		case 2:
			headerView.setPadding(0, 0, 0, 0);
			progressView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			pullText.setText("正在更新");
			timeView.setVisibility(View.VISIBLE);
			break;

		case 1:
			progressView.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			// flipped is true only after a drag passed the release threshold (state 0), so the
			// arrow animates back only when a pull is reduced below the threshold.
			if (flipped) {
				flipped = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDown);
				pullText.setText("下拉刷新");
			} else
				pullText.setText("下拉刷新");
			break;
		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressView.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			pullText.setText("下拉刷新");
			timeView.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	/**
	 * 显示底部加载更多刷新
	 */
	public final void showFooter() {
		// The footer is removed before it is added again so it is never attached twice. Any
		// earlier timeout task is cancelled before a new 20-second one is scheduled. While
		// detached, timer is null and no timeout is armed.
		if (this.getFooterViewsCount() > 0)
			this.removeFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);
		addFooterView(footerView);

		// 加载超时
		if (timer != null) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			timeoutTask = new FooterTimeoutTask(this);
			timer.schedule(timeoutTask, 20 * 1000);
		}
	}

	/**
	 * 设置adapter，并显示最后更新时间
	 * 
	 * @param baseAdapter
	 */

	public final void setTimedAdapter(BaseAdapter baseAdapter) {

		// Stamps the time in month-day hour:minute format, for example "03-07 14:05", before
		// installing the adapter.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

		timeView.setText("最后更新:" + sdf.format(new Date(System.currentTimeMillis())));
		super.setAdapter(baseAdapter);

	}

	public final void setRefreshListener(CommentViewListener commentViewListener) {

		refreshListener = commentViewListener;
		listenerAttached = true;
	}

	/**
	 * 刷新完毕时调用
	 */
	public final void onRefreshComplete() {
		// Setting state 3 and updating the header hides it again with the negative padding and
		// resets the arrow and text.
		state = 3;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm ");
		timeView.setText("最后更新:" + sdf.format(new Date(System.currentTimeMillis())));
		updateHeaderState();
	}

	public final void finishLoadMore() {
		hideFooter();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer is null only after a detach. The footer timeout is re-armed only if the footer
		// is still attached and visible.
		if (timer == null) {
			timer = new Timer();
			if (getFooterViewsCount() > 0 && footerView.getVisibility() == View.VISIBLE) {
				timeoutTask = new FooterTimeoutTask(this);
				timer.schedule(timeoutTask, 20 * 1000);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 隐藏底部刷新
	 */
	public final void hideFooter() {
		if (this.getFooterViewsCount() > 0) {
			this.removeFooterView(footerView);
			Log.e("MycommentListView", "------------------------------removeFootview");
		}
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling stops with the last visible position at or past the adapter count
		// and the last drag was upward; the refresh listener must be set by then because it is
		// called without a null check.
		if (lastVisibleItem >= getAdapter().getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 滑至底部
			if (loadMoreReady) {
				refreshListener.onLoadMore();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			loadMoreReady = false;
			// Tracking of a pull starts only when the first row is showing; otherwise ACTION_MOVE
			// starts it once the list reaches the top during the gesture.
			if (firstVisibleItem == 0 && !isTouching) {
				isTouching = true;
				touchStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing in state 1 cancels the pull and hides the header. Releasing in state 0
			// moves to state 2, shows the header fully with the progress bar, and calls onRefresh.
			// While in state 2, a release changes nothing.
			if (state != 2 && state != 4) {
				if (state == 1) {
					state = 3;
					updateHeaderState();

				}
				if (state == 0) {
					state = 2;
					updateHeaderState();

					if (refreshListener != null) {
						refreshListener.onRefresh();
					}

				}
			}
			isTouching = false;
			flipped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diffX = downX;
			// downY is reset to y at the end of each move, so diffY is the distance since the
			// previous move event, not since the press.
			float diffY = y - downY;
			if (Math.abs(diffY) > touchSlop && 0 > diffY) {
				loadMoreReady = true;
			} else {
				loadMoreReady = false;
			}
			int moveY = (int) ev.getY();
			if (!isTouching && firstVisibleItem == 0) {
				isTouching = true;
				touchStartY = moveY;

			}

			// The pull distance is divided by 3. With headerHeight 60, a 120 px drag stays in
			// state 1 with padding -60 + 40 = -20. A drag of 180 px gives 180/3 = 60, switching to
			// state 0 with padding 0. Dragging back to the start or above returns to state 3.
			if (state != 2 && isTouching && state != 4) {
				if (state == 0) {
					// Keeps the list pinned at the top while the header is being pulled.
					setSelection(0);
					if ((moveY - touchStartY) / 3 < headerHeight
							&& (moveY - touchStartY) > 0) {
						state = 1;
						updateHeaderState();
					} else if (moveY - touchStartY <= 0) {
						state = 3;
						updateHeaderState();
					}
				}
				// 下拉刷新中
				if (state == 1) {
					setSelection(0);
					if ((moveY - touchStartY) / 3 >= headerHeight) {
						state = 0;
						flipped = true;
						updateHeaderState();

					} else if (moveY - touchStartY <= 0) {
						state = 3;
						updateHeaderState();

					}
				}
				if (state == 3 && (moveY - touchStartY) > 0) {

					state = 1;
					updateHeaderState();
				}

				// 更新头部
				if (state == 1) {
					headerView
							.setPadding(0, -1 * headerHeight
									+ (moveY - touchStartY) / 3, 0, 0);
				}
				if (state == 0) {
					headerView
							.setPadding(0, (moveY - touchStartY) / 3 - headerHeight,
									0, 0);
				}
			}
			downY = y;
			break;

		default:
			break;
		}
		// The event always goes to ListView as well, so normal scrolling keeps working alongside
		// the pull handling.
		return super.onTouchEvent(ev);
	}

}
