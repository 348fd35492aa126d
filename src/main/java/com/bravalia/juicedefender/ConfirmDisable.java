package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/*
 * Asks before the widget has mobile data kept off; "don't ask again" (key 1759133135) skips the question next time.
 */
public class ConfirmDisable extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Database.getBoolean(1759133135)) {
			new DisableConfirmListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.disablemobiledata).setMessage(R.string.disablemobiledataprompt)
				.setPositiveButton(R.string.disabledata, new DisableConfirmListener(this))
				.setNeutralButton(R.string.dontaskagain, new ConfirmDisableListener(this))
				.setNegativeButton(R.string.canceldisable, new ConfirmDisableClickListener(this))
				.setOnCancelListener(new ConfirmDisableCancelListener(this)).show();
	}
}
