package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class DismissAndRefreshListener implements DialogInterface.OnClickListener {
	private Main main;
	DismissAndRefreshListener(Main main) {
		this.main = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Database.putBoolean(941860740, false);
		main.refreshControls();
		dialog.dismiss();
	}
}
