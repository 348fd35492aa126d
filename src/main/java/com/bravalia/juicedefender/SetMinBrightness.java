package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SeekBar;

/*
 * Main's request 6: picks the minimum brightness (key -767243167, an index 0..6 into Main.brightnessSteps, -80..20 %)
 * and shows it meanwhile: the backlight for the positive part, a black layer for the negative part. Turning the
 * screen off because it got too dark raises the preview by 100 % (BrightnessReceiver).
 */
public class SetMinBrightness extends Activity {
	int level;
	private BrightnessReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setminbrightness);
		int index = Database.getInt(-767243167);
		SeekBar bar = (SeekBar) findViewById(R.id.minbrightness);
		bar.setMax(6);
		bar.setProgress(index);
		bar.setOnSeekBarChangeListener(new MinBrightnessListener(this));
		level = Main.brightnessSteps[index];
		applyLevel();
		receiver = new BrightnessReceiver(this);
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	final void choose(int index) {
		Database.putInteger(-767243167, index);
		setResult(RESULT_OK);
		level = Main.brightnessSteps[index];
		applyLevel();
	}

	final void applyLevel() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = Math.max(1, Math.min(100, level)) * 0.01F;
		getWindow().setAttributes(params);
		findViewById(R.id.minbrightnesslayer).setBackgroundColor(Color.argb(Math.max(0, -level) * 255 / 100, 0, 0, 0));
	}
}
