/*
 * Reloads AospSetup, then refreshes Main's CPU controls and its views, in that order.
 */
package com.bravalia.juicedefender;

final class ReloadRunnable implements Runnable {
	private Main main;
	
	ReloadRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		AospSetup.reload();
		main.refreshCpuControls();
		main.updateViewsThread();
	}
}
