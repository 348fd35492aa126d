package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

/*
 * Enabled while the service dims the screen: takes the "install this package" request, lifts the dimming (the system
 * installer refuses taps under an overlay), hands the request to the installer and restores the dimming after it.
 */
public class InstallerFix extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(new Intent("com.bravalia.juicedefender.action.DISABLE_BRIGHTNESS"));
		Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(getIntent().getData(), getIntent().getType());
		for (ResolveInfo info : getPackageManager().queryIntentActivities(install, 0)) {
			if (!info.activityInfo.packageName.equals(getPackageName())) {
				startActivityForResult(install.setClassName(info.activityInfo.packageName, info.activityInfo.name), 0);
				return;
			}
		}
		onActivityResult(0, RESULT_CANCELED, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sendBroadcast(new Intent("com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS"));
		finish();
	}
}
