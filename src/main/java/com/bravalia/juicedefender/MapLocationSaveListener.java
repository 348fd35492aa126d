/*
 * Save button handler that builds the place's label, writes the place to the database and marks
 * the result OK. It then leaves editing and tracking mode and refreshes the views.
 */
package com.bravalia.juicedefender;

import android.app.Activity;
import android.view.View;

final class MapLocationSaveListener implements View.OnClickListener {

	MapLocationSaveListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	private MapLocation mapLocation;

	@Override
	public final void onClick(View v) {
		if (mapLocation.tracking)
			mapLocation.place.commitEdits();
		mapLocation.place.label = mapLocation.place.buildLabel();
		Database.saveLocation(mapLocation.place);
		mapLocation.setResult(Activity.RESULT_OK);
		mapLocation.editing = false;
		mapLocation.tracking = false;
		mapLocation.refreshViews();

	}
}
