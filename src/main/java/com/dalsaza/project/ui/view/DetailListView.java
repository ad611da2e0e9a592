/*
 * Lays out one child per adapter item in a LinearLayout, creating every view at once without
 * recycling. Each child's id is set to its position, so a click reports that position to the
 * DetailListener.
 */
package com.dalsaza.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;


public class DetailListView extends LinearLayout implements
		android.view.View.OnClickListener {
	private Adapter adapter;
	private DetailListener clickListener;

	public DetailListView(Context context) {
		super(context);

	}

	public DetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null adapter is stored but leaves the current children in place; otherwise all children
	 * are rebuilt. Passing null convertView and parent makes the adapter inflate a new view each
	 * time.
	 */
	public final void setAdapter(Adapter detailAdapter) {
		adapter = detailAdapter;
		if (adapter != null) {
			if (getChildCount() > 0) {
				removeAllViews();
			}
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = adapter.getView(i, null, null);
				// The position becomes the view id, and onClick passes it on to onDetailClick.
				view.setId(i);
				view.setOnClickListener(this);
				if (view != null) {
					addView(view, i);
				}

			}
		}
	};

	public final void setClickListener(DetailListener detailListener) {
		clickListener = detailListener;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (clickListener != null) {
			clickListener.onDetailClick(id);
		}

	}
}
