// Stand-in for the header pull-to-refresh layout (com.pulltorefresh.library.PullToRefreshView), a
// library no registry serves: a vertical layout over its own child views; dragging down while
// they are at their top shows the header and calls OnHeaderRefreshListener.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshView extends PullToRefreshBase<View> {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The content is the layout's own children, so there is no separate refreshable view. */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    protected void placeLoadingLayouts(View start, View end) {
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected boolean canScroll(int direction) {
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) return true;
        }
        return false;
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        setOnRefreshListener(new OnRefreshListener2<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                listener.onHeaderRefresh(PullToRefreshView.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
            }
        });
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        header.lastUpdated = lastUpdated;
    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    public void onHeaderRefreshComplete() {
        onRefreshComplete();
    }
}
