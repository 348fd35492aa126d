/*
 * Stand-in for Google Play's licensing service, which cannot be had here: it always answers "not licensed"
 * (response code 1). It holds no signing key, so its answer carries the response fields unsigned.
 */
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

public final class LicensingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new ILicensingService.Stub() {
			@Override
			public void checkLicense(long nonce, String packageName, final e listener) {
				String versionCode = "";
				try {
					versionCode = String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionCode);
				} catch (PackageManager.NameNotFoundException ignore) { }
				final String signedData = TextUtils.join("|", new Object[] { 1, nonce, packageName, versionCode,
						Binder.getCallingUid(), System.currentTimeMillis() });
				// The answer comes later, as a one-way call from Play would
				new Handler(getMainLooper()).post(new Runnable() {
					public void run() {
						listener.a(1, signedData, "");
					}
				});
			}
		};
	}
}
