/*
 * When the confirm button is clicked, this puts the data widget layout on the widget being
 * configured and returns that widget's id with RESULT_OK. It then broadcasts a data-widget update
 * request and closes the configuration activity.
 */
package com.bravalia.juicedefender;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

final class DataWidgetConfirmListener implements View.OnClickListener {

	DataWidgetConfirmListener(DataWidgetConfirm activity) {
		this.activity = activity;
	}

	private DataWidgetConfirm activity;

	@Override
	public final void onClick(View v) {
		final Context context = activity;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.datawidget);
		appWidgetManager.updateAppWidget(activity.appWidgetId, views);
		
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
		// The host keeps a newly placed widget only if its configuration activity returns
		// RESULT_OK with the widget's id.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.sendBroadcast(new Intent("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE"));
		activity.finish();
	}

}
