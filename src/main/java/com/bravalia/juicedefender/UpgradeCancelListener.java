package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		Main.postponeUpgrade(1000*60*60*24*3);
		Analytics.trackEvent("upgrade/cancel");
	}
}
