package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener {
	private Main main;
	PasswordCancelListener(Main main) { this.main = main; }

	@Override
	public final void onCancel(DialogInterface dialog) {
		main.dismissPassword();
	}
}
