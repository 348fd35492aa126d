package com.bravalia.juicedefender;

import android.app.ProgressDialog;
import android.content.Intent;

final class LoadingRunnable implements Runnable {
	private Main main;
	private final ProgressDialog dialog;
	LoadingRunnable(Main main, ProgressDialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}
	
	public final void run() {
		try { dialog.dismiss(); } catch (Exception e) { App.reportError(e); }
		Database.putBoolean(1836207775, true);
		main.finish();
		main.startActivity(new Intent(main, Main.class).setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
