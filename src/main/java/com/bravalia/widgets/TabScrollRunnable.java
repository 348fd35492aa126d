/*
 * Eases the TabHost content row toward scrollTarget, a quarter of the remaining distance per
 * posted step, so 0 toward 960 goes 240, 420, 555; scrollState 0 halts it.
 */
package com.bravalia.widgets;

final class TabScrollRunnable implements Runnable {

    private TabHost host;

    TabScrollRunnable(TabHost host) {
        this.host = host;
    }

    public final void run() {
        if(host.scrollState > 0) {
            int newOffset = (host.scrollTarget + host.scrollOffset * 3) / 4;
            host.contentLayout.scrollTo(newOffset, 0);
            // Once a step stops moving or less than 2 percent of a pane was left, the row lands
            // exactly on the target.
            if(host.scrollState >= 2 && Math.abs(host.scrollOffset - newOffset) > 0) {
                host.scrollState = Math.abs(host.scrollTarget - newOffset) * 100 / host.tabWidth;
                host.scrollOffset = newOffset;
                host.handler.post(this);
            } else {
                host.scrollOffset = host.scrollTarget;
                host.contentLayout.scrollTo(host.scrollTarget, 0);
                host.scrollState = 0;
            }
            host.scrollToSelected();
        }
    }
}
