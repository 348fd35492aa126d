package com.bravalia.juicedefender;

import android.view.View;

/*
 * Configure screen of the 2x1 status widget.
 */
public class Widget2x1Confirm extends WidgetConfirm {

	@Override
	View.OnClickListener confirmListener() {
		return new WidgetConfirmClickListener(this);
	}
}
