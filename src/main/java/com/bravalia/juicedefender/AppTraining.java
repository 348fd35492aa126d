package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/*
 * Asked by the service when an app of the training list runs ("pname" its package hash, "label" its name, "ext" the
 * profile's extra answers). Level 0 asks later; 1 to 4 put the app in the apps list of that category (enable, enable
 * when screen off, disable, no action); 5 stops asking. The service reloads the lists on LOAD_APPS.
 */
public class AppTraining extends Activity {
	private static final int[] categoryKeys = { -751669027, -1318634170, 1453998798, 1535106232 };
	int level = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apptraining);
		((TextView) findViewById(R.id.traininglabel)).setText(getString(R.string.trainingprompt, getIntent().getStringExtra("label")));
		findViewById(R.id.traininglevel0).setOnClickListener(new AppTrainingLevel0Listener(this));
		findViewById(R.id.traininglevel1).setOnClickListener(new AppTrainingLevel1Listener(this));
		findViewById(R.id.traininglevel2).setOnClickListener(new AppTrainingLevel2Listener(this));
		findViewById(R.id.traininglevel3).setOnClickListener(new AppTrainingLevel3Listener(this));
		findViewById(R.id.traininglevel4).setOnClickListener(new AppTrainingLevel4Listener(this));
		findViewById(R.id.traininglevel5).setOnClickListener(new AppTrainingLevel5Listener(this));
		int extra = getIntent().getBooleanExtra("ext", false) ? View.VISIBLE : View.GONE;
		findViewById(R.id.traininglevel4).setVisibility(extra);
		findViewById(R.id.traininglevel5).setVisibility(extra);
	}

	@Override
	public void finish() {
		if (level > 0) {
			int app = getIntent().getIntExtra("pname", 0);
			if (level <= 4) {
				int[] list = Database.getIntArray(categoryKeys[level - 1]);
				if (Arrays.binarySearch(list, app) < 0) {
					list = Arrays.copyOf(list, list.length + 1);
					list[list.length - 1] = app;
					Arrays.sort(list);
					Database.putIntArray(categoryKeys[level - 1], list);
				}
				Database.putString(app, getIntent().getStringExtra("label"));
			}
			int[] training = Database.getIntArray(-2031133100);
			int index = Arrays.binarySearch(training, app);
			if (index >= 0) {
				int[] rest = new int[training.length - 1];
				System.arraycopy(training, 0, rest, 0, index);
				System.arraycopy(training, index + 1, rest, index, rest.length - index);
				Database.putIntArray(-2031133100, rest);
			}
			Database.logInfo("JuiceDefender.Apps", "Trained " + getIntent().getStringExtra("label") + ": " + level);
			sendBroadcast(new Intent("com.bravalia.juicedefender.action.LOAD_APPS"));
		}
		super.finish();
	}
}
