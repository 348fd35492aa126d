package com.bravalia.juicedefender;

import android.widget.SeekBar;

final class MinBrightnessListener implements SeekBar.OnSeekBarChangeListener {
	private SetMinBrightness brightness;

	MinBrightnessListener(SetMinBrightness brightness) {
		this.brightness = brightness;
	}

	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			brightness.choose(progress);
		}
	}

	public final void onStartTrackingTouch(SeekBar bar) {
	}

	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
