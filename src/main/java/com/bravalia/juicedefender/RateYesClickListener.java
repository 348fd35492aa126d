/*
 * On a yes answer to the rating prompt, logs the event, stores a later time and the same flag as
 * the no answer, then opens a store page.
 */
package com.bravalia.juicedefender;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateYesClickListener implements DialogInterface.OnClickListener {

	private Main mainActivity;

	RateYesClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent("rate/yes");
		
		// 62899200000 ms is 728 days from now, against 140 days for a no answer.
		Database.putLong(
				2091722256,
				System.currentTimeMillis() + 62899200000L);

		Database.putBoolean(-938102371, true);

		String pkg;
		// App.selectedMethod, when not null, replaces the app's own package as the store page to
		// open.
		if (App.selectedMethod != null)
			pkg = App.selectedMethod;
		else
			pkg = "com.bravalia.juicedefender";

		dialog.dismiss();

		// The dialog is already dismissed, so with no app for market links the exception is
		// swallowed and nothing more happens.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + pkg));
			this.mainActivity.startActivity(i);
		} catch (ActivityNotFoundException nfe) {
		}

	}

}
