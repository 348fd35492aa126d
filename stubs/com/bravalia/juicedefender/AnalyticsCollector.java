package com.bravalia.juicedefender;

import java.util.List;

/*
 * Stand-in for the analytics server, which the sources do not name: it takes the uploaded events
 * and writes them to the app's log. Nothing leaves the device.
 */
final class AnalyticsCollector {

	static boolean receive(String source, List<String> events) {
		for (String event : events) {
			Database.logInfo("JuiceDefender.Analytics", source + ": " + event);
		}
		return true;
	}
}
