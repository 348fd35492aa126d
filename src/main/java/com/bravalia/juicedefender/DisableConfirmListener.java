package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.content.Intent;

final class DisableConfirmListener implements DialogInterface.OnClickListener {
	private ConfirmDisable activity;
	DisableConfirmListener(ConfirmDisable activity) { this.activity = activity; }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent1 = new Intent("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA").putExtra("mobiledata", "disabled").putExtra("tag", activity.getString(R.string.widget));
		activity.sendBroadcast(intent1);
		activity.finish();		
	}
}
