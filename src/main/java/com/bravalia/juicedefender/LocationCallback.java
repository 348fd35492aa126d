package com.bravalia.juicedefender;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class LocationCallback extends PhoneStateListener {
	private ServiceController service;
	LocationCallback(ServiceController service) {
		this.service = service;
	}
	@Override
	public void onCellLocationChanged(CellLocation location) {
		if (location==null)
			return;
		int id = location.hashCode();
		if (service.context.radioMode == 1 && service.context.currentSample != null) {
			Database.addCellToLocation(service.context.currentSample, id);
		} else if (service.context.radioMode == 2) {
			Database.addCellId4g(id);
		} else if (service.context.radioMode == 3) {
			Database.addCellId3g(id);
		} else if (service.context.radioMode == 4) {
			Database.addCellIdLte(id);
		}
	}
}
