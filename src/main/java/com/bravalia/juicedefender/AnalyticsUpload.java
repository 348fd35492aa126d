package com.bravalia.juicedefender;

import java.util.ArrayList;

/*
 * Sends the queued events of an Analytics to the collector; the sent ones leave the queue.
 */
final class AnalyticsUpload {
	private final Analytics analytics;

	AnalyticsUpload(Analytics analytics) {
		this.analytics = analytics;
	}

	boolean send() {
		ArrayList<String> batch;
		synchronized (analytics.events) {
			batch = new ArrayList<String>(analytics.events);
		}
		if (!AnalyticsCollector.receive(analytics.context.getPackageName(), batch)) {
			return false;
		}
		synchronized (analytics.events) {
			analytics.events.subList(0, batch.size()).clear();
		}
		return true;
	}
}
