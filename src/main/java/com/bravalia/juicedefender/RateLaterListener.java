package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class RateLaterListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent("rate/later");
		Database.putLong(2091722256, Long.valueOf(System.currentTimeMillis()+(1000*60*60*24*5)));
		dialog.dismiss();
	}
}
