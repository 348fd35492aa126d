package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
	DismissClickListener3() {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
