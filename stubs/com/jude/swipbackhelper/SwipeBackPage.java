// Stand-in for SwipeBackHelper's com.jude.swipbackhelper.SwipeBackPage: one activity's swipe-back settings.
package com.jude.swipbackhelper;

public class SwipeBackPage {
    private int swipeEdge;

    public SwipeBackPage setSwipeEdge(int swipeEdge) {
        this.swipeEdge = swipeEdge;
        return this;
    }
}
