package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * What the boxes share, built like Main: a rule-tagged layout bound by UiController, which takes the listeners from
 * the box's public fields checkListener and radioListener and calls its public handlers; each change restarts the
 * service as Main does.
 */
public abstract class Box extends Activity {
	private final int layout;
	private UiController uiController;

	Box(int layout) {
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		uiController = new UiController(this, findViewById(R.id.root));
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiController.refresh();
	}

	public void restartService() {
		startService(new Intent(this, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", System.currentTimeMillis()));
		uiController.refresh();
	}
}
