package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class CompareCancelListener implements DialogInterface.OnCancelListener {
	private Main main;
	CompareCancelListener(Main main) { this.main = main; }

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		Main.clearCompareDialog(main);
		if (!main.compareShown)
			Analytics.trackEvent("compare/cancel");
	}
}
