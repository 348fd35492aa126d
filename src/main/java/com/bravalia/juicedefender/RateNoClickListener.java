/*
 * On a no answer to the rating prompt, logs the event, sets a stored flag and stores a time 140
 * days ahead.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class RateNoClickListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent("rate/no");
		
		Database.putBoolean(-938102371, true);

		Database.putLong(2091722256,
				System.currentTimeMillis() + 12096000000L);
		dialog.dismiss();
	}

}
