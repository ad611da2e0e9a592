package com.dalsaza.project.ui.view;

/** Told which item of a DetailListView was clicked. */
public interface DetailListener {
	void onDetailClick(int position);
}
