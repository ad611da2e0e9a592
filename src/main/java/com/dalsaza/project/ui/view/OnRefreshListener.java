package com.dalsaza.project.ui.view;

/** The listener MyListView calls when a pull past the threshold is released. */
public interface OnRefreshListener {
	void onRefresh();
}
