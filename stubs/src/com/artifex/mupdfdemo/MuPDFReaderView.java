// Stand-in for MuPDF's page viewer (com.artifex.mupdfdemo.MuPDFReaderView), which no registry
// serves: an AdapterView that shows the current page's view, turns pages with a horizontal swipe
// (or setSelection) and calls onMoveToChild when the page changes.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page view at a time and turns a single page when a touch ends more than a fifth of the
 * width from where it went down, with none of the zoom, fling or scroll animation that MuPDF's
 * reader view has.
 */
public class MuPDFReaderView extends AdapterView<Adapter> {
    private Adapter adapter;
    private int current;
    private View child;
    private float downX;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        show();
    }

    @Override
    public View getSelectedView() {
        return child;
    }

    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == current) {
            return;
        }
        current = position;
        show();
        onMoveToChild(position);
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    /** Called after the current page has changed to page i. */
    protected void onMoveToChild(int i) {
    }

    private void show() {
        removeAllViewsInLayout();
        child = null;
        if (adapter != null && adapter.getCount() > 0) {
            child = adapter.getView(current, null, this);
            addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    setSelection(current + (dx < 0 ? 1 : -1));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
