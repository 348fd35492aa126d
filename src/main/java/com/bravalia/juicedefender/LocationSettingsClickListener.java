/*
 * Dialog button handler that dismisses the dialog and opens the system location source settings.
 * When no activity handles that screen, it shows a long toast with manual instructions.
 */
package com.bravalia.juicedefender;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	private Main main;
	
	LocationSettingsClickListener(Main main) {
		this.main = main;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			// Started with request code 0, the same code the debug settings handler uses.
			main.startActivityForResult(intent, 0);				
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(main, "Please enable \"Use wireless networks\" in Android settings/Location & security", Toast.LENGTH_LONG).show();
		}
	}
}
