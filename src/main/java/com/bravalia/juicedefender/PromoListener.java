package com.bravalia.juicedefender;

import android.view.View;

final class PromoListener implements View.OnClickListener {
	private Main main;
	PromoListener(Main main) {
		this.main = main;
	}

	public final void onClick(View button) {
		main.getPlus();
	}
}
