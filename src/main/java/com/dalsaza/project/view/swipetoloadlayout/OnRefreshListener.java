package com.dalsaza.project.view.swipetoloadlayout;

/**
 * On refresh listener interface
 */
public interface OnRefreshListener {

    /**
     * On refresh is invoked when a gesture has been detected
     */
    void onRefresh();

}
