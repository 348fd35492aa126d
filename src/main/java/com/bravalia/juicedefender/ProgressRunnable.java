/*
 * Runs AospSetup.runSetup off the UI thread, then posts its integer result and the progress dialog
 * to the UI thread in a SetupDialogRunnable.
 */
package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class ProgressRunnable implements Runnable {
	final Main main;
	private final ProgressDialog dialog;
	ProgressRunnable(Main main, ProgressDialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		int ret = AospSetup.runSetup(main);
		main.runOnUiThread(new SetupDialogRunnable(this, dialog, ret));
	}
}
