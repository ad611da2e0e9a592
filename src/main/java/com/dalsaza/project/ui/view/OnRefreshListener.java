package com.dalsaza.project.ui.view;

/** The listener MyListView holds for a pull-to-refresh; MyListView calls none of its methods. */
public interface OnRefreshListener {
}
