package com.bravalia.juicedefender;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

/** The map's "Edit" button: asks before editing starts with a GPS fix; OK is LocationDialogClickListener. */
final class LocationPrompt implements View.OnClickListener {

	final MapLocation mapLocation;
	private final CheckBox editWarning2;
	private final CheckBox editWarning;

	LocationPrompt(MapLocation mapLocation, CheckBox editWarning2, CheckBox editWarning) {
		this.mapLocation = mapLocation;
		this.editWarning2 = editWarning2;
		this.editWarning = editWarning;
	}

	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(mapLocation).setTitle(R.string.mapedittitle).setMessage(R.string.mapeditprompt)
				.setPositiveButton(android.R.string.ok, new LocationDialogClickListener(this, editWarning2, editWarning))
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
