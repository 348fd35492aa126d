/*
 * Location listener for the map screen that stores every new fix in the MapLocation. While
 * tracking, a single-fix request stops further updates and ends tracking; otherwise the map is
 * refreshed.
 */
package com.bravalia.juicedefender;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class MapLocationListener implements LocationListener {

	MapLocationListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	private MapLocation mapLocation;

	@Override
	public final void onLocationChanged(Location location) {
		// The fix is stored even when not tracking, so the overlay can still draw it.
		this.mapLocation.currentFix = location;
		if (this.mapLocation.tracking) {
			if (this.mapLocation.singleFix) {
				this.mapLocation.locationManager.removeUpdates(this);
				MapLocation.finishTracking(this.mapLocation);
			} else
				MapLocation.refreshMap(this.mapLocation);
		}
	}

	@Override
	public final void onProviderDisabled(String s) {
	}

	@Override
	public final void onProviderEnabled(String s) {
	}

	@Override
	public final void onStatusChanged(String s, int i, Bundle bundle) {
	}
}
