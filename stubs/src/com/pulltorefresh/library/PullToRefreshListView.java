// Stand-in for the pull-to-refresh ListView (com.pulltorefresh.library.PullToRefreshListView), a
// library no registry serves: a ListView whose loading rows are its own header and footer rows.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps a ListView with the id android.R.id.list, passes the adapter and listeners straight to it,
 * and on refreshing scrolls it to its first or last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void placeLoadingLayouts(View start, View end) {
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.addHeaderView(start, null, false);
        refreshableView.addFooterView(end, null, false);
    }

    @Override
    protected void setRefreshing(boolean fromStart) {
        super.setRefreshing(fromStart);
        refreshableView.setSelection(fromStart ? 0 : refreshableView.getCount() - 1);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }
}
