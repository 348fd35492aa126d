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
		if (service.state.networkType == 1 && service.state.networkKey != null) {
			Database.addCellId(service.state.networkKey, id);
		} else if (service.state.networkType == 2) {
			Database.addCellId4g(id);
		} else if (service.state.networkType == 3) {
			Database.addCellId3g(id);
		} else if (service.state.networkType == 4) {
			Database.addCellIdLte(id);
		}
	}
}
