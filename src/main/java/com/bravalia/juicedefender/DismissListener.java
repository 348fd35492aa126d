/*
 * Dialog button handler whose only action is to dismiss the dialog.
 */
package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
