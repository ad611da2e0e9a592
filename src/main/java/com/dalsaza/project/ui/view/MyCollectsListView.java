/*
 * Builds its rows in a LinearLayout from one of two adapters, creating every view at once. Each
 * row forwards clicks and long clicks to a CollectActionListener. setListAdapter also numbers the
 * rows by position and appends a footer; a click on a view with id R.id.itemCollect is reported as
 * a footer click, and any other click as an item click.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.dalsaza.project.R;

public class MyCollectsListView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private Adapter itemAdapter;

	private Adapter listAdapter;

	private CollectActionListener actionListener;

	public MyCollectsListView(Context context) {
		super(context);

	}

	public MyCollectsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Rebuilds all children from the adapter. Unlike setListAdapter, it keeps each view's layout
	 * id and adds no footer.
	 */
	public final void setItemAdapter(Adapter collectItemAdapter) {
		itemAdapter = collectItemAdapter;
		if (getChildCount() > 0) {
			removeAllViews();
		}
		int count = itemAdapter.getCount();
		for (int i = 0; i < count; i++) {
			currentItemView = itemAdapter.getView(i, null, null);
			currentItemView.setOnClickListener(this);
			currentItemView.setOnLongClickListener(this);

			if (currentItemView != null) {
				addView(currentItemView, i);
			}

		}
	};

	public final void setListAdapter(Adapter mCollectListAdapter) {
		listAdapter = mCollectListAdapter;
		if (getChildCount() > 0) {
			removeAllViews();
		}
		int count = listAdapter.getCount();

		for (int i = 0; i < count; i++) {
			currentItemView = listAdapter.getView(i, null, null);
			currentItemView.setOnClickListener(this);
			currentItemView.setOnLongClickListener(this);
			// Rows get ids 0 to count-1, so for any row onClick can tell only whether its id
			// equals R.id.itemCollect.
			currentItemView.setId(i);
			if (currentItemView != null) {
				addView(currentItemView, i);
			}

		}

		// The footer is appended after the rows and takes only the click listener, not the
		// long-click one.
		View footView = LayoutInflater.from(getContext()).inflate(
				R.layout.item_collect, null);
		footView.setOnClickListener(this);

		addView(footView);
	}

	public final void setActionListener(CollectActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.itemCollect) {
			if (actionListener != null) {
				actionListener.onFooterClick();
			}
		} else {
			if (actionListener != null) {
				actionListener.onItemClick(v);
			}
		}
	}

	/**
	 * Holds the last row view built by either setter; it is used only as scratch space while
	 * building.
	 */
	View currentItemView;

	@Override
	public boolean onLongClick(View v) {
		if (actionListener != null) {
			actionListener.onItemLongClick(v);
		}

		// Returning true consumes the long press, so the view's click handling does not also run
		// on release.
		return true;
	}
}
