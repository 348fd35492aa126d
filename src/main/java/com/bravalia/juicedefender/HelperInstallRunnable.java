/*
 * Runnable that logs a fixed warning under the owner's log tag, calls failRequest on the owner
 * with the held checker, and then passes the owner and checker to LicenseChecker.access$400, in
 * that order.
 */
package com.bravalia.juicedefender;

final class HelperInstallRunnable implements Runnable {
	private LicenseCheckCallback holder;
	
	HelperInstallRunnable(LicenseCheckCallback owner) {
		super();
		this.holder = owner;
	}
	
	public final void run() {
		Database.logWarningBytes(this.holder.owner.logTag,
				new byte[] {67, 87, 27, -34, -105, 27, 14, -48, -107, 82, 25, -64, -128});
		this.holder.owner.failRequest(this.holder.checker);
		LicenseChecker.access$400(this.holder.owner, this.holder.checker);
	}
}
