package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * Entry of the free edition (the notification opens the entry of the current level): opens the settings screen.
 */
public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
