package com.bravalia.juicedefender;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/*
 * Usage events of the settings screen and the engine, queued until an AnalyticsUpload sends them.
 */
final class Analytics {
	private static Analytics current;
	final Context context;
	final ArrayList<String> events = new ArrayList<String>();

	Analytics(Context context) {
		this.context = context.getApplicationContext();
		current = this;
	}

	// ready to send: started and a network is connected
	static boolean isReady() {
		if (current == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) current.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static void addEvent(String event) {
		Analytics analytics = current;
		if (analytics != null) {
			synchronized (analytics.events) {
				analytics.events.add(event);
			}
		}
	}

	static void track(String page) {
		addEvent(page);
	}

	static void trackEvent(String event) {
		addEvent(event);
	}

	static void dispatch() {
		if (isReady()) {
			new AnalyticsUpload(current).send();
		}
	}

	static void finish() {
		current = null;
	}
}
