package com.bravalia.juicedefender;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;

/*
 * Configure screen the home screen opens when the status widget is added (the other widgets' screens differ by their
 * listener only); its button confirms.
 */
public class WidgetConfirm extends Activity {
	int appWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		setContentView(R.layout.widgetconfirm);
		findViewById(R.id.widgetconfirm).setOnClickListener(confirmListener());
	}

	View.OnClickListener confirmListener() {
		return new WidgetConfirmListener(this);
	}
}
