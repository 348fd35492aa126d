/*
 * Dialog button handler that dismisses the dialog and opens the system developer settings. If that
 * screen is missing, it falls back to the application settings, and finally to a long toast
 * telling the user where to enable USB debugging.
 */
package com.bravalia.juicedefender;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class DebugSettingsClickListener implements DialogInterface.OnClickListener {
	private Main main;
	
	DebugSettingsClickListener(Main main) {
		this.main = main;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			main.startActivityForResult(intent, 0);				
		} catch (ActivityNotFoundException ex) {
			// Reached only when no activity handles the development settings action.
			try {
				Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
				main.startActivityForResult(intent, 0);				
			} catch (ActivityNotFoundException ex2) {
				Toast.makeText(main, "Please enable USB debugging (ADB) in Android settings/Applications/Development", Toast.LENGTH_LONG).show();
			}
		}
	}
}
