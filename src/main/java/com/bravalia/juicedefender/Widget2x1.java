package com.bravalia.juicedefender;

import android.content.Context;
import android.widget.RemoteViews;

/*
 * The 2x1 status widget: the status icon and cause, plus the state of data, WiFi, 2G/3G, 4G and Bluetooth.
 */
public class Widget2x1 extends Widget {

	public Widget2x1() {
		super(-2109926771, "com.bravalia.juicedefender.action.WIDGET_UPDATE", R.layout.widget2x1, 113125744, QuickBox.class);
	}

	@Override
	RemoteViews draw(Context context) {
		RemoteViews views = super.draw(context);
		views.setInt(R.id.widgetdata, "setImageLevel", Database.getInt(112975009));
		views.setInt(R.id.widgetwifi, "setImageLevel", Database.getInt(113548300));
		views.setInt(R.id.widgetntmode, "setImageLevel", Database.getInt(1498447776));
		views.setInt(R.id.widget4g, "setImageLevel", Database.getInt(116074));
		views.setInt(R.id.widgetbt, "setImageLevel", Database.getInt(117513));
		return views;
	}
}
