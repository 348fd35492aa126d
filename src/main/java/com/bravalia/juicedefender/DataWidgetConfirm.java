package com.bravalia.juicedefender;

import android.view.View;

/*
 * Configure screen of the mobile data widget.
 */
public class DataWidgetConfirm extends WidgetConfirm {

	@Override
	View.OnClickListener confirmListener() {
		return new DataWidgetConfirmListener(this);
	}
}
