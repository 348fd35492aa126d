package com.bravalia.juicedefender;

import android.view.View;

/*
 * Configure screen of the network mode widget.
 */
public class NetworkModeWidgetConfirm extends WidgetConfirm {

	@Override
	View.OnClickListener confirmListener() {
		return new NetworkModeWidgetConfirmListener(this);
	}
}
