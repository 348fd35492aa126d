/*
 * Runnable that installs the host's prepared list adapter on its list screen, then dismisses the
 * progress dialog.
 */
package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class AdapterUpdateTask implements Runnable {
	private SyncDataLoader host;
	private final ProgressDialog progressDialog;

	AdapterUpdateTask(SyncDataLoader host, ProgressDialog progressDialog)
	{
		this.host = host;
		this.progressDialog = progressDialog;
	}

	public final void run()
	{
		this.host.sync.setListAdapter(this.host.sync.listAdapter);
		// Dismissal failures are reported rather than propagated, so the adapter change stands and
		// run never throws from here.
		try
		{
			this.progressDialog.dismiss();
		}
		catch (Exception e)
		{
			App.reportError(e);
		}
	}
}
