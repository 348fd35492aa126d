/*
 * Scrolls the tab host so that Main's anchor view within its anchor tab is shown.
 */
package com.bravalia.juicedefender;

final class RefreshRunnable implements Runnable {
	private Main main;
	
	RefreshRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.tabHost.scrollTabToView(main.anchorTab, main.anchorView);
	}
}
