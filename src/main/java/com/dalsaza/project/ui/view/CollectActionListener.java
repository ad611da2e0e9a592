package com.dalsaza.project.ui.view;

import android.view.View;

/** Told of clicks on a MyCollectsListView: its footer, an item, a long press on an item. */
public interface CollectActionListener {
	void onFooterClick();

	void onItemClick(View item);

	void onItemLongClick(View item);
}
