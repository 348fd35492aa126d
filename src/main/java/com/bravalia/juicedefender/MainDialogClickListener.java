package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class MainDialogClickListener implements DialogInterface.OnClickListener {
	private Main main;
	MainDialogClickListener(Main main) { this.main = main; }

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		main.runAospSetup();
	}
}
