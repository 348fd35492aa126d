package com.bravalia.juicedefender;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmDisableListener implements DialogInterface.OnClickListener {
	private ConfirmDisable activity;
	ConfirmDisableListener(ConfirmDisable activity) { this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Database.putBoolean(1759133135, true);
		Intent action = new Intent("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA").putExtra("mobiledata", "disabled").putExtra("tag", activity.getString(R.string.widget));
		activity.sendBroadcast(action);
		dialog.dismiss();
		activity.finish();
	}
}
