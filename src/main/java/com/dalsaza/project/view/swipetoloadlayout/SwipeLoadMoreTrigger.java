package com.dalsaza.project.view.swipetoloadlayout;

/**
 * Implement this interface to get some status for the load more process
 */
public interface SwipeLoadMoreTrigger {

    /**
     * Invoke when pull the target view up
     */
    void onLoadMore();

}
