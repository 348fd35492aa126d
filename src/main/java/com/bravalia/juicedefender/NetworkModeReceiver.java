/*
 * Broadcast receiver that reads the "mode" extra, or -1 when it is absent. It appends the mode to
 * the IGT report, stores it in networkMode and sets modeReceived to signal that it arrived.
 */
package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkModeReceiver extends BroadcastReceiver {
	private IGT info;
	
	NetworkModeReceiver(IGT info) {
		this.info = info;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		int mode = intent.getIntExtra("mode", -1);
		
		info.report += "Current network mode (aosp): " + mode + "\n";
		
		info.networkMode = mode;
		info.modeReceived = true;
	}

}
