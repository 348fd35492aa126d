/*
 * Dialog click handler that hides both checkboxes, shows the map location's status view in a
 * disabled state, and then starts editing on the map location. The view changes happen before
 * MapLocation.startEditing is called.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class LocationDialogClickListener implements DialogInterface.OnClickListener {

	private LocationPrompt locationPrompt;
	private final CheckBox editView;
	private final CheckBox closeView;

	/**
	 * The arguments come as closeView then editView, in the opposite order to the field
	 * declarations above.
	 */
	LocationDialogClickListener(LocationPrompt locationPrompt, CheckBox closeView, CheckBox editView) {
		this.locationPrompt = locationPrompt;
		this.closeView = closeView;
		this.editView = editView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.closeView.setVisibility( android.view.View.GONE);
		this.editView.setVisibility( android.view.View.GONE);
		this.locationPrompt.mapLocation.statusView.setEnabled(false);
		this.locationPrompt.mapLocation.statusView.setVisibility(android.view.View.VISIBLE);
		MapLocation.startEditing(this.locationPrompt.mapLocation);
	}

}
