package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class HomeNetworkCancelListener implements DialogInterface.OnCancelListener {
	private Main main;
	HomeNetworkCancelListener(Main main) { this.main = main; }

	@Override
	public final void onCancel(DialogInterface dialog) {
		Database.putBoolean(969435521, false);
		main.refreshControls();
	}
}
