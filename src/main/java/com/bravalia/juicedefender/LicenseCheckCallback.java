/*
 * Takes a license check result and posts it to the owner's handler, while a timeout task posted at
 * construction runs after ten seconds unless clearTimeout removes it first.
 */
package com.bravalia.juicedefender;

final class LicenseCheckCallback extends com.android.vending.licensing.e {

	final LicenseChecker owner;

	final ResponseVerifier checker;

	final Runnable timeoutTask;

	public LicenseCheckCallback(final LicenseChecker owner,
			final ResponseVerifier checker) {
		this.owner = owner;
		this.checker = checker;
		// Start the timer.
		this.timeoutTask = new HelperInstallRunnable(this);
		this.owner.handler.postDelayed(this.timeoutTask,
				10000L);
	}

	@Override
	public final void a(int responseCode, String signedData, String signature) {
		// Posting moves the result onto the handler's thread instead of the calling one.
		this.owner.handler.post(new LicenseResponseRunnable(this, responseCode, signedData, signature));
	}

	// Cancels the pending timeout task
	static void clearTimeout(LicenseCheckCallback callback) {
		// This only stops the timeout if it has not already run.
		callback.owner.handler.removeCallbacks(callback.timeoutTask);
	}
}
