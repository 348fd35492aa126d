package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class LocationDialogClickListener implements DialogInterface.OnClickListener {

	private LocationPrompt locationPrompt;
	private final CheckBox c2;
	private final CheckBox c1;

	LocationDialogClickListener(LocationPrompt locationPrompt, CheckBox editWarning2, CheckBox editWarning) {
		this.locationPrompt = locationPrompt;
		c1 = editWarning2;
		c2 = editWarning;
	}

	public final void onClick(DialogInterface arg0, int arg1) {
		this.c1.setVisibility( android.view.View.GONE);
		this.c2.setVisibility( android.view.View.GONE);
		this.locationPrompt.mapLocation.statusView.setEnabled(false);
		this.locationPrompt.mapLocation.statusView.setVisibility(android.view.View.VISIBLE);
		MapLocation.startEditing(this.locationPrompt.mapLocation);
	}

}
