package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class DismissDialogTask implements Runnable {

	DismissDialogTask(AppListLoader apps2, ProgressDialog progress) {
		apps = apps2;
		this.progress = progress;
	}

	private AppListLoader apps;
	private final ProgressDialog progress;

	@Override
	public final void run() {
		apps.apps.setListAdapter(apps.apps.adapter);
		try {
			progress.dismiss();
		} catch (Exception e) {
			App.reportError(e);
		}
	}
}
