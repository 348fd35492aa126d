/*
 * One-shot location listener for the service. A fix cancels pending message 11 and is stored as
 * the current or the last fix, depending on useAlternateFix. It then stops further updates and
 * starts a Wi-Fi location update on the worker thread.
 */
package com.bravalia.juicedefender;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class ServiceLocationListener implements LocationListener {

	ServiceLocationListener(Service service) {
		this.service = service;
	}

	private Service service;

	@Override
	public final void onLocationChanged(Location location) {
		service.workerThread.handler.removeMessages(11);
		if (service.useAlternateFix)
			service.currentLocation = location;
		else
			service.lastFix = location;
		service.locationManager.removeUpdates(this);
		service.workerThread.updateWifiLocation(service.useAlternateFix);
	}

	@Override
	public final void onProviderDisabled(String listener) {
		Database.logWarning(
				"JuiceDefender.Service",
				"Location provider disabled!");
	}

	@Override
	public final void onProviderEnabled(String listener) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
