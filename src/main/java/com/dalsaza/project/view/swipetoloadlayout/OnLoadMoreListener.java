/*
 * Single no-argument callback, onLoadMore, for listeners of load-more events.
 */
package com.dalsaza.project.view.swipetoloadlayout;

public interface OnLoadMoreListener {

    void onLoadMore();

}
