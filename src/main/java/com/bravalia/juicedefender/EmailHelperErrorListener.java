/*
 * Dialog click handler that opens an email chooser to send the app log with a
 * helper-installation-error subject, then dismisses the dialog.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class EmailHelperErrorListener implements DialogInterface.OnClickListener {

	private SetupDialogRunnable holder;
	
    EmailHelperErrorListener(SetupDialogRunnable holder) {
        this.holder = holder;
    }
	
	public final void onClick(DialogInterface dialog, int which) {
		App.sendLogEmail(this.holder.owner.main, this.holder.owner.main.getString(R.string.chooseemailhandler), "[LOG] AOSP helper installation error - JuiceDefender", "", "", false);
		dialog.dismiss();
	}	

}
