package com.bravalia.juicedefender;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class SetupDialogHost implements DialogInterface.OnClickListener {
	final Main main;
	SetupDialogHost(Main main) { this.main = main;}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Database.putBoolean(941860740, true);
		main.refreshControls();
		new AlertDialog.Builder(main)
		.setTitle(main.getString(R.string.setupaospforcedtitle))
		.setMessage(main.getString(R.string.setupaospforcedprompt2))
		.setPositiveButton(main.getString(R.string.setupaospforcedok2), 
			new ConfirmClickListener(this)
		)
		.setNegativeButton(main.getString(R.string.setupaospforcedcancel2),
			new DismissClickListener(this)
		)
		.setCancelable(true)
		.setOnCancelListener(new CancelListener(this))
		.show();
	}
}
