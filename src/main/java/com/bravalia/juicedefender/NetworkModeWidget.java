package com.bravalia.juicedefender;

import android.content.Context;
import android.widget.RemoteViews;

/*
 * The network mode widget: the 2G/3G state (the service publishes no cause of it); opens the network mode box.
 */
public class NetworkModeWidget extends Widget {

	public NetworkModeWidget() {
		super(-976222162, "com.bravalia.juicedefender.action.NTMODEWIDGET_UPDATE", R.layout.ntmodewidget, 1498447776, NetworkModeBox.class);
	}

	@Override
	RemoteViews draw(Context context) {
		return drawIcon(context);
	}
}
