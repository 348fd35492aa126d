package com.bravalia.juicedefender;

import android.view.View;

/*
 * Quick settings from the notification: JuiceDefender on/off and its controls.
 */
public class QuickBox extends Box {
	public View.OnClickListener checkListener = new QuickCheckListener(this);
	public View.OnClickListener radioListener = new QuickClickListener(this);

	public QuickBox() {
		super(R.layout.quickbox);
	}
}
