package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class ScanFinishTask implements Runnable {
	private BluetoothScanTask loader;
	private final ProgressDialog dialog;

	ScanFinishTask(BluetoothScanTask loader, ProgressDialog dialog) {
		this.loader = loader;
		this.dialog = dialog;
	}

	public final void run() {
		loader.devices.setListAdapter(loader.devices.deviceAdapter);
		try { dialog.dismiss(); } catch (Exception e) { App.reportError(e); }
	}
}
