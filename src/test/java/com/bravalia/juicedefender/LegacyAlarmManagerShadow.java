package com.bravalia.juicedefender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/*
 * Robolectric's AlarmManager throws on cancel(null) whatever the app's target; Android, at this app's targetSdkVersion
 * (below N), only logs it. The engine cancels the alarms of unused features that way.
 */
@Implements(AlarmManager.class)
public class LegacyAlarmManagerShadow extends ShadowAlarmManager {

	@Implementation
	@Override
	protected void cancel(PendingIntent operation) {
		if (operation == null) {
			Log.e("AlarmManager", "cancel() called with a null PendingIntent");
			return;
		}
		super.cancel(operation);
	}
}
