/*
 * Stand-in for the result listener binder of Google Play's licensing service (ILicenseResultListener.Stub, named `e`
 * in the obfuscated library), which cannot be had here. The service answers through a(responseCode, signedData, signature).
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class e extends Binder implements IInterface {

	public e() {
		attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
	}

	public abstract void a(int responseCode, String signedData, String signature);

	@Override
	public IBinder asBinder() {
		return this;
	}
}
