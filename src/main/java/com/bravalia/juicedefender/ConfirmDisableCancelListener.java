/*
 * When the ConfirmDisable dialog is cancelled, dismisses it, finishes the activity and broadcasts
 * both widget-update actions.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmDisableCancelListener implements
		DialogInterface.OnCancelListener {

	private ConfirmDisable disable;

	ConfirmDisableCancelListener(ConfirmDisable disable) {
		this.disable = disable;
	}

	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		// These are the same steps as ConfirmDisableClickListener, so cancelling and pressing a
		// button end the same way.
		this.disable.finish();

		// Update the widgets
		Intent updateIntent = new Intent("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE");
		this.disable.sendBroadcast(updateIntent);

		updateIntent = new Intent("com.bravalia.juicedefender.action.WIDGET_UPDATE");
		this.disable.sendBroadcast(updateIntent);
	}
}
