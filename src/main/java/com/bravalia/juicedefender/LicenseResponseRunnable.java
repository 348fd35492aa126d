package com.bravalia.juicedefender;

// Verifies the licensing service's answer on the checker's thread, unless the check has already timed out
final class LicenseResponseRunnable implements Runnable {
	private final LicenseCheckCallback callback;
	private final int responseCode;
	private final String signedData;
	private final String signature;

	LicenseResponseRunnable(LicenseCheckCallback callback, int responseCode, String signedData, String signature) {
		this.callback = callback;
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public final void run() {
		if (callback.owner.pendingRequests.contains(callback.checker)) {
			LicenseCheckCallback.clearTimeout(callback);
			callback.checker.verifyResponse(callback.owner.publicKey, responseCode, signedData, signature);
			LicenseChecker.access$400(callback.owner, callback.checker);
		}
	}
}
