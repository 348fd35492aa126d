/*
 * Receives a license check result. It saves the reason code, replaces a stored long with a value
 * derived from the reason and the previous value, and then shuts down the shared App.task.
 */
package com.bravalia.juicedefender;

final class LicenseResultCallback implements StateListener {
	private final long startTime;

	LicenseResultCallback(long startTime) {
		this.startTime = startTime;
	}
	
	@Override
	public final void onStateChanged(int reason) {
		Database.putInteger(-793063701, Integer.valueOf(reason));
		long flags = Database.getLong(1171183387);
		long value;
		// Reason 5 bases the value on startTime and also saves startTime. Reasons 13, 14 and all
		// others offset the previous value by different constants, and reason 8 sets it to 5 and
		// logs.
		if (reason == 5) {
			value = 2258475450L + startTime;
			Database.putLong(-321617621, Long.valueOf(startTime));
		} else if (reason == 13) {
			value = flags + 3182733L;
		} else if (reason == 14) {
			value = flags - 101287584L;
		} else if (reason == 8) {
			value = 5L;
			byte b[] = new byte[] {65, 72, 82, -99, -111, 90, 20, -104, -40, 114, 0, -48, -122, 74, 16, -34, -108, 86, 78, -60, -97, 11, 11, -119, -118, 78, 18, -123, -105, 66, 6, -127, -38, 55};
			Database.logInfoBytes("JuiceDefender", b);
		} else {
			value = flags - 201582307L;
		}
		Database.putLong(1171183387, Long.valueOf(value));

		// Clears the shared task after shutting it down, so a later result finds nothing to stop.
		if (App.task != null) {
			App.task.shutdown();
			App.task = null;
		}
	}
}
