/*
 * On each broadcast, raises the level held by the shared SetMinBrightness by 100 and then has that
 * object apply the new level.
 */
package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BrightnessReceiver extends BroadcastReceiver {
	BrightnessReceiver(SetMinBrightness brightness) {
		this.brightness = brightness;
	}

	private SetMinBrightness brightness;

	@Override
	public final void onReceive(Context c, Intent intent) {
		this.brightness.level = 100 + this.brightness.level;
		this.brightness.applyLevel();
	}
}
