/*
 * When a ConfirmDisable dialog button is pressed, dismisses the dialog, finishes the activity and
 * broadcasts both widget-update actions.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmDisableClickListener implements DialogInterface.OnClickListener {

	private ConfirmDisable disable;

	ConfirmDisableClickListener(ConfirmDisable disable) {
		this.disable = disable;
	}

	/**
	 * The which argument is ignored, so every button gives the same result.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.disable.finish();

		// Update the widgets
		Intent updateIntent = new Intent("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE");
		this.disable.sendBroadcast(updateIntent);

		updateIntent = new Intent("com.bravalia.juicedefender.action.WIDGET_UPDATE");
		this.disable.sendBroadcast(updateIntent);
	}
}
