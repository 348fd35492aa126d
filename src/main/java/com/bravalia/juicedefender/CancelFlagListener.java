/*
 * On dialog cancel, sets Main's service-restart flag to the value fixed at construction, so one
 * class serves both outcomes.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	private Main main;
	private final boolean andKill;
	CancelFlagListener(Main main, boolean andKill) {
		this.main = main;
		this.andKill = andKill;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		main.serviceRestartPending = andKill;
	}
}
