package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * The Service's receiver: each action of Service.actionHashes becomes handler message 100 + its index,
 * the system's state changes become the handler's own check messages.
 */
final class ActionReceiver extends BroadcastReceiver {
	private final Service service;

	ActionReceiver(Service service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int hash = action.hashCode();
		ServiceController worker = service.workerThread;
		for (int i = 0; i < Service.actionHashes.length; i++) {
			if (Service.actionHashes[i] == hash) {
				worker.postMessage(100 + i);
				return;
			}
		}
		if (hash == Service.connectivityActionHash || "android.net.conn.TETHER_STATE_CHANGED".equals(action)) {
			worker.postMessage(3);
		} else if (hash == Service.wifiActionHash) {
			worker.postMessage(21);
		} else if ("com.htc.net.wimax.WIMAX_ENABLED_CHANGED".equals(action)) {
			worker.postMessage(22);
		} else if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
			worker.postMessage(23);
		} else if ("android.intent.action.AIRPLANE_MODE".equals(action)) {
			worker.postMessage(24);
		} else if ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action)) {
			worker.postMessage(25);
		} else if ("com.bravalia.juicedefender.system.action.NT_CHECKED".equals(action) || "com.bravalia.juicedefender.system.action.NT_SWITCHED".equals(action)) {
			worker.handler.obtainMessage(26, intent.getIntExtra("mode", -1), 0).sendToTarget();
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			worker.postMessage(30);
		} else if (Intent.ACTION_SHUTDOWN.equals(action)) {
			Database.logInfo("JuiceDefender.Service", "Device shutting down");
			Service.shuttingDown = true;
		}
	}
}
