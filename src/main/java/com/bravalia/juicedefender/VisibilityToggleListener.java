/*
 * Flips the clicked view between visible and gone on each click, except while Main shows help.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class VisibilityToggleListener implements View.OnClickListener {
	private Main main;
	
	VisibilityToggleListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View v) {
		if (!main.showHelp) {
			v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
