/*
 * Dialog button handler that sets Main's service-restart flag to the value given at construction;
 * it is the button-side counterpart of CancelFlagListener.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class SetFlagClickListener implements DialogInterface.OnClickListener {
	private Main main;
	private final boolean andKill;
	SetFlagClickListener(Main main, boolean andKill) {
		this.main = main;
		this.andKill = andKill;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		main.serviceRestartPending = andKill;
	}
}
