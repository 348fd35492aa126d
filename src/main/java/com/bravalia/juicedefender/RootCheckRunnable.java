/*
 * Tests root access by running an echo through su and treating exit code 0 as granted. It stores
 * the result, logs it as info or warning and updates Main's views; it first clears the restart
 * flag.
 */
package com.bravalia.juicedefender;

final class RootCheckRunnable implements Runnable {
	private Main main;
	
	RootCheckRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.serviceRestartPending = false;
		boolean granted = DeviceUtil.runSuCommand("echo o hai there", true) == 0;
		
		Database.putBoolean(372922283, granted);						
		
		String msg = granted ? "Root access granted" : "Root access denied!";
		if (granted)
			Database.logInfo("JuiceDefender.Main", msg);
		else {
			Database.logWarning("JuiceDefender.Main", msg);
		}
		main.updateViewsThread();
	}
}
