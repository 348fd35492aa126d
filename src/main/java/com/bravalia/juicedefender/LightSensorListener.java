package com.bravalia.juicedefender;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightSensorListener implements SensorEventListener {
	private ServiceController service;

	LightSensorListener(ServiceController service) {
		this.service = service;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public final void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		if (event.values[0] != service.lightLevel) {
			service.lightLevel = event.values[0];
			if (service.lightLevel < 10)
				service.lightLevel = 10;
			else if (service.lightLevel > 10000)
				service.lightLevel = 10000;

			long delay = (2500 - (now - service.lastLuxTime));
			if (service.lightLevelCount == -1) {
				service.lightLevelCount = 3;
				service.postMessage(6);
			} else if (delay < 0)
				service.postMessage(6);
			else {
				service.postDelayedMessage(6, delay);
			}
		}
	}
}
