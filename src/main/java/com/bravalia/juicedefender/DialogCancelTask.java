/*
 * Wraps a progress dialog in a Runnable whose run method cancels it, allowing deferred dismissal.
 */
package com.bravalia.juicedefender;

import android.app.ProgressDialog;

final class DialogCancelTask implements Runnable {

	private final ProgressDialog dialog;

	DialogCancelTask(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void run()
	{
		this.dialog.cancel();
	}
}
