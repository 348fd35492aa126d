/*
 * Runs one fling step per post: moves the Tab by flingVelocity and keeps 99 percent of that speed.
 * It stops when the speed rounds to zero, or when the position is past scrollTarget by two or more
 * steps, and then snaps back into range.
 */
package com.bravalia.widgets;

final class TabFlingRunnable implements Runnable {

    private Tab tab;

    TabFlingRunnable(Tab tab) {
        this.tab = tab;
    }

    public final void run() {
        if(tab.flinging) {
            tab.scrollPos += tab.flingVelocity;
            tab.scrollTo(0, tab.scrollPos);
            tab.flingVelocity = tab.flingVelocity * 99 / 100;
            if(Math.abs(tab.flingVelocity) <= 0) {
                tab.flinging = false;
                tab.snapToBounds();
            } else if((tab.scrollPos - tab.scrollTarget) / tab.flingVelocity > 1) {
                tab.flinging = false;
                tab.snapToBounds();
            } else {
                tab.handler.post(this);
            }
        }
    }
}
