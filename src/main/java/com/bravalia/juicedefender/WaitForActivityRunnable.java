/*
 * Runs a task through IGT, then polls a ready flag before posting SendInfoRunnable to the UI
 * thread and finishing the activity.
 */
package com.bravalia.juicedefender;

import android.os.SystemClock;

final class WaitForActivityRunnable implements Runnable {
	private final String taskName;
	final InfoGatherClickListener owner;

	WaitForActivityRunnable(InfoGatherClickListener owner, String taskName) {
		this.owner = owner;
		this.taskName = taskName;
	}

	public final void run() {
		IGT.runTask(this.owner.owner, this.taskName);

		int countdown = 5;
		// Checks up to five times, 2.5 seconds apart, about 12.5 seconds in total, and sends even
		// if ready never becomes true. Sleeping here means this must not run on the UI thread.
		while (!this.owner.owner.ready && countdown > 0) {
			countdown -= 1;
			SystemClock.sleep(2500L);
		}
		this.owner.owner.runOnUiThread(new SendInfoRunnable(this, this.taskName));
		this.owner.owner.finish();
	}
}
