package com.bravalia.juicedefender;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/*
 * Shown by the service when its lock timeout locks the device; a tap dismisses it and the service re-arms the timeout.
 */
public class Lock extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.lock);
		findViewById(R.id.lock).setOnClickListener(new LockDismissListener(this));
	}
}
