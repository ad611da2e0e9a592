// Stand-in for the pull-to-refresh widget base (com.pulltorefresh.library.PullToRefreshBase), a
// library no registry serves. A vertical layout around a scrolling view: dragging down when the
// view is at its start, or up when it is at its end, past a threshold and letting go shows the
// "refreshing" label and calls the listener; onRefreshComplete() hides the label again.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull here only shows or hides a text row and swaps its label. This stub differs from the
 * pull-to-refresh library, whose header follows the finger and slides back when the refresh ends.
 * Here the content never moves, and onRefreshComplete hides the row at once with no animation.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(boolean start) {
            return this == BOTH || this == (start ? PULL_FROM_START : PULL_FROM_END);
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The label row shown at one end while pulling; it takes no room while hidden. */
    public static class LoadingLayout extends FrameLayout {
        final TextView label;
        CharSequence pull, release, refreshing, lastUpdated;

        public LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            label.setPadding(0, pad, 0, pad);
            label.setVisibility(GONE);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void show(CharSequence text) {
            label.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
            label.setVisibility(VISIBLE);
        }

        void hide() {
            label.setVisibility(GONE);
        }
    }

    /** Sets the labels of the loading rows it was made for. */
    public static class LoadingLayoutProxy {
        private final List<LoadingLayout> layouts = new ArrayList<>();

        public void setPullLabel(CharSequence text) {
            for (LoadingLayout l : layouts) l.pull = text;
        }

        public void setReleaseLabel(CharSequence text) {
            for (LoadingLayout l : layouts) l.release = text;
        }

        public void setRefreshingLabel(CharSequence text) {
            for (LoadingLayout l : layouts) l.refreshing = text;
        }
    }

    protected final T refreshableView;
    protected final LoadingLayout header, footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private final int touchSlop, threshold;
    private float downY;
    /** 1 while pulling from the start, -1 from the end, 0 otherwise. */
    private int pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        placeLoadingLayouts(header, footer);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the loading rows above and below the refreshable view. */
    protected void placeLoadingLayouts(View start, View end) {
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Whether the content can still scroll towards its start (direction -1) or end (1). */
    protected boolean canScroll(int direction) {
        return refreshableView.canScrollVertically(direction);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.layouts.add(header);
        if (includeEnd) proxy.layouts.add(footer);
        return proxy;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.hide();
        footer.hide();
    }

    private boolean startPull(float dy) {
        if (dy > touchSlop && mode.allows(true) && !canScroll(-1)) {
            pulling = 1;
        } else if (dy < -touchSlop && mode.allows(false) && !canScroll(1)) {
            pulling = -1;
        }
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            return startPull(ev.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
            super.onTouchEvent(ev);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && (pulling != 0 || startPull(dy))) {
            // a pull is no click: end the press the layout itself may have started
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            LoadingLayout l = pulling > 0 ? header : footer;
            l.show(Math.abs(dy) > threshold ? l.release : l.pull);
            return true;
        }
        if (pulling != 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            if (action == MotionEvent.ACTION_UP && Math.abs(dy) > threshold) {
                setRefreshing(pulling > 0);
            } else {
                onRefreshComplete();
            }
            pulling = 0;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Shows the refreshing label at the start or the end, and calls the listener. */
    protected void setRefreshing(boolean fromStart) {
        refreshing = true;
        LoadingLayout l = fromStart ? header : footer;
        l.show(l.refreshing);
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }
}
