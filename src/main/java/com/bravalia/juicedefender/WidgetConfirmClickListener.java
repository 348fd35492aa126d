/*
 * Click handler for a widget configuration activity. It pushes the widget2x1 layout to the widget
 * id, returns that id to the caller with RESULT_OK, broadcasts the WIDGET_UPDATE action and
 * finishes the activity.
 */
package com.bravalia.juicedefender;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

final class WidgetConfirmClickListener implements View.OnClickListener {

	private Widget2x1Confirm widget;
	
	WidgetConfirmClickListener(Widget2x1Confirm widget) {
		super();
		this.widget = widget;
	}
	
	public final void onClick(View v) {
        Context context = this.widget;

        // Push widget update to surface
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x1);
        appWidgetManager.updateAppWidget(this.widget.appWidgetId, views);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widget.appWidgetId);
        // The widget host reads EXTRA_APPWIDGET_ID from this result to accept the configured
        // widget.
        this.widget.setResult(Activity.RESULT_OK, resultValue);

        Intent msg = new Intent("com.bravalia.juicedefender.action.WIDGET_UPDATE");
		// The broadcast goes out before finish(), while the activity is still running.
		this.widget.sendBroadcast(msg);
		this.widget.finish();
	}
}
