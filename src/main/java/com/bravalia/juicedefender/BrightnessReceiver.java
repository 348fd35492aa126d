package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BrightnessReceiver extends BroadcastReceiver {
	BrightnessReceiver(SetMinBrightness brightness2) {
		brightness = brightness2;
	}

	private SetMinBrightness brightness;

	@Override
	public final void onReceive(Context c, Intent intent) {
		SetMinBrightness brightness2 = this.brightness;
		brightness2.level = 100 + brightness2.level;
		this.brightness.applyLevel();
	}
}
