package com.zenberel.fixboxclient.ui.widgets.timepick;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted()/onScrollingFinished() method is called whenever the wheel
 * starts or ends scrolling
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
