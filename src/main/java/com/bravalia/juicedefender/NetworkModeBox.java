package com.bravalia.juicedefender;

import android.view.View;

/*
 * Opened by the network mode widget: 2G/3G control on/off and the preferred mode.
 */
public class NetworkModeBox extends Box {
	public View.OnClickListener checkListener = new NetworkModeCheckListener(this);
	public View.OnClickListener radioListener = new NetworkModeClickListener(this);

	public NetworkModeBox() {
		super(R.layout.ntmodebox);
	}
}
