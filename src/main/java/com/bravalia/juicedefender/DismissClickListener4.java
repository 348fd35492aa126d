package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
