package com.bravalia.juicedefender;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

/* The program runs a second at a time: due alarms fire, the main thread and the engine's thread handle what came in. */
final class EngineTime {

	static void runFor(Service engine, long millis) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (long t = 0; t < millis; t += 1000) {
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
				if (alarm.triggerAtTime <= ShadowSystem.currentTimeMillis()) {
					alarms.fireAlarm(alarm);
				}
			}
			for (int i = 0; i < 3; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				// the engine's thread ends when it stops itself
				if (engine != null && !shadowOf(engine).isStoppedBySelf() && engine.workerThread.handler != null) {
					shadowOf(engine.workerThread.handler.getLooper()).idle();
				}
			}
		}
	}
}
