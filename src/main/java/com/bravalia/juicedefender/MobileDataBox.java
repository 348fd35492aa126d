package com.bravalia.juicedefender;

import android.content.Intent;
import android.view.View;

/*
 * Opened by the data widget: mobile data control on/off, and mobile data kept off on the widget's behalf.
 */
public class MobileDataBox extends Box {
	public View.OnClickListener checkListener = new MobileDataCheckListener(this);
	public View.OnClickListener radioListener = new MobileDataButtonListener(this);

	public MobileDataBox() {
		super(R.layout.mobiledatabox);
	}

	public void disableData() {
		startActivity(new Intent(this, ConfirmDisable.class));
	}
}
