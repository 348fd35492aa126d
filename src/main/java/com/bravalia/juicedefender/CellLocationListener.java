/*
 * Stores the hash of each non-null cell location in the database, choosing the target by the
 * service's radioMode. Mode 1 attaches it to the current sample, modes 2 to 4 go to separate
 * lists, and other modes drop it.
 */
package com.bravalia.juicedefender;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class CellLocationListener extends PhoneStateListener {
	private Service service;
	
	CellLocationListener(Service service) {
		this.service = service;
	}

	@Override
	public final void onCellLocationChanged(CellLocation location) {
		if (location != null) {
			int hashcode = location.hashCode();
			// Mode 1 with no current sample falls through every later branch and stores nothing.
			if (service.radioMode == 1 && service.currentSample != null) {
				Database.addCellToLocation(service.currentSample, hashcode);
			} else if (service.radioMode == 2) {
				Database.addCellId4g(hashcode);
			} else if (service.radioMode == 3) {
				Database.addCellId3g(hashcode);
			} else if (service.radioMode == 4) {
				Database.addCellIdLte(hashcode);
			}				
		}
	}
}
