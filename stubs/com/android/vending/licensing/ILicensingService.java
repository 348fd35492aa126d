/*
 * Stand-in for Google Play's licensing service interface (the AIDL interface
 * com.android.vending.licensing.ILicensingService of Google's licensing library), which cannot be had here.
 * Only the members the app calls: Stub.asInterface and checkLicense. Its class name is the bind action.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

	void checkLicense(long nonce, String packageName, e listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService {
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		// The service runs in this process (LicensingService), so its binder is the local object
		public static ILicensingService asInterface(IBinder binder) {
			return binder == null ? null : (ILicensingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
