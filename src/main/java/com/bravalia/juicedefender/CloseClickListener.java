/*
 * Click handler that finishes the Main activity it was built with, closing that screen.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	CloseClickListener(Main main) {
		activity = main;
	}

	private Main activity;

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
