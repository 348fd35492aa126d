package com.bravalia.juicedefender;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

/** The map's "Edit" button: asks before editing starts with a GPS fix; OK is LocationDialogClickListener. */
final class LocationPrompt implements View.OnClickListener {

	final MapLocation mapLocation;
	private final CheckBox closeButton;
	private final CheckBox editButton;

	LocationPrompt(MapLocation mapLocation, CheckBox closeButton, CheckBox editButton) {
		this.mapLocation = mapLocation;
		this.closeButton = closeButton;
		this.editButton = editButton;
	}

	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(mapLocation).setTitle(R.string.mapedittitle).setMessage(R.string.mapeditprompt)
				.setPositiveButton(android.R.string.ok, new LocationDialogClickListener(this, closeButton, editButton))
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
