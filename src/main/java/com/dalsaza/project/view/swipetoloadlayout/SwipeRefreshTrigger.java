/*
 * Single no-argument callback, onRefresh, for views that react to refresh.
 */
package com.dalsaza.project.view.swipetoloadlayout;

public interface SwipeRefreshTrigger {

    void onRefresh();

}
