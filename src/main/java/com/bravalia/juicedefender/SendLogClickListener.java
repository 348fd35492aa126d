/*
 * Dialog button handler that logs the send, opens an email chooser with the debug log, dismisses
 * the dialog and records a "log" analytics event.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class SendLogClickListener implements DialogInterface.OnClickListener {
	private Main main;
	
	SendLogClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton){
		Database.logInfo("JuiceDefender.Main", "Debug log sent to the developer");
		App.sendLogEmail(main, main.getString(R.string.chooseemailhandler), "[LOG] JuiceDefender", "", "", false);
		dialog.dismiss();
		Analytics.track("log");
	}
}
