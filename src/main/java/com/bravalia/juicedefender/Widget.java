package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/*
 * The 1x1 status widget, and what the four widgets share: a "present" key the service reads before it publishes its
 * state and sends the widget's update action, an icon whose level is a published state, and a click that opens the
 * widget's box; all but the network mode widget show the published cause (the reason of the data or WiFi state).
 */
public class Widget extends AppWidgetProvider {
	private final int presentKey;
	private final String updateAction;
	private final int layout;
	private final int iconKey;
	private final Class<? extends Activity> box;

	public Widget() {
		this(-139015689, "com.bravalia.juicedefender.action.WIDGET_UPDATE", R.layout.widget, 113125744, QuickBox.class);
	}

	Widget(int presentKey, String updateAction, int layout, int iconKey, Class<? extends Activity> box) {
		this.presentKey = presentKey;
		this.updateAction = updateAction;
		this.layout = layout;
		this.iconKey = iconKey;
		this.box = box;
	}

	@Override
	public void onEnabled(Context context) {
		Database.putBoolean(presentKey, true);
	}

	@Override
	public void onDisabled(Context context) {
		Database.putBoolean(presentKey, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (updateAction.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		manager.updateAppWidget(appWidgetIds, draw(context));
	}

	RemoteViews draw(Context context) {
		RemoteViews views = drawIcon(context);
		views.setTextViewText(R.id.widgetcause, Database.getString(-793663918));
		return views;
	}

	final RemoteViews drawIcon(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		views.setInt(R.id.widgeticon, "setImageLevel", Database.getInt(iconKey));
		views.setOnClickPendingIntent(R.id.widgeticon, PendingIntent.getActivity(context, 0, new Intent(context, box).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT));
		return views;
	}
}
