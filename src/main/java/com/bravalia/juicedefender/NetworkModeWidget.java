package com.bravalia.juicedefender;

/*
 * The network mode widget: the 2G/3G state and the cause; opens the network mode box.
 */
public class NetworkModeWidget extends Widget {

	public NetworkModeWidget() {
		super(-976222162, "com.bravalia.juicedefender.action.NTMODEWIDGET_UPDATE", R.layout.ntmodewidget, 1498447776, NetworkModeBox.class);
	}
}
