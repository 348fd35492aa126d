/*
 * Runnable that attaches the loaded adapter to the app-list screen and then closes the progress
 * dialog.
 */
package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class DismissDialogTask implements Runnable {

	DismissDialogTask(AppListLoader apps, ProgressDialog progress) {
		this.apps = apps;
		this.progress = progress;
	}

	private AppListLoader apps;
	private final ProgressDialog progress;

	@Override
	public final void run() {
		apps.apps.setListAdapter(apps.apps.adapter);
		// Dismissing can fail, for example when the dialog's window is already gone, so the error
		// is reported instead of thrown.
		try {
			progress.dismiss();
		} catch (Exception e) {
			App.reportError(e);
		}
	}
}
