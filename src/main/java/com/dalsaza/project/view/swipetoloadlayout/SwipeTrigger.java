package com.dalsaza.project.view.swipetoloadlayout;

/**
 * Callbacks for a pull view. In onMove, isLoading comes before isFooter, unlike the order of the
 * parameter docs.
 */
public interface SwipeTrigger {

    void onPrepare();

    /**
     * @param y         Pull distance
     * @param isFooter  Pull up
     * @param isLoading Triggered trigger
     */
    void onMove(int y, boolean isLoading, boolean isFooter);

    /**
     * In most cases, the trigger position has not yet reached, or has exceeded
     * the position of the trigger, the user loosen under such circumstances it
     * will roll back
     */
    void onRelease();

    /**
     * Need to enter the loading state
     */
    void onComplete();

    /**
     * Rebound to the initial position
     */
    void onReset();

}
