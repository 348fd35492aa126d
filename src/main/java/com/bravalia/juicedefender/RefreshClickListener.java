/*
 * Click handler that calls Main.acceptAgreement, whichever view was clicked.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	private Main main;
	
	RefreshClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View v) {
		Main.acceptAgreement(main);
	}
}
