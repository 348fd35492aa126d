/*
 * Eases a Tab's scroll toward scrollTarget by a fifth of the remaining distance per posted step,
 * so -100 toward 0 goes -80, -64; once integer division stops the movement it jumps to the target.
 */
package com.bravalia.widgets;

final class TabSnapRunnable implements Runnable {

    private Tab tab;

    TabSnapRunnable(Tab tab) {
        this.tab = tab;
    }

    public final void run() {
        if(tab.snapping) {
            int newScroll = (tab.scrollTarget + tab.scrollPos * 4) / 5;
            tab.scrollTo(0, newScroll);
            if(Math.abs(tab.scrollPos - newScroll) <= 0) {
                tab.scrollPos = tab.scrollTarget;
                tab.scrollTo(0, tab.scrollTarget);
                tab.snapping = false;
            } else {
                tab.scrollPos = newScroll;
                tab.handler.post(this);
            }
        }
    }
}
