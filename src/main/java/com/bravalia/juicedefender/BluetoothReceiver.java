package com.bravalia.juicedefender;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothReceiver extends BroadcastReceiver {
	private BluetoothDevices devices;
	private final Thread thread;
	BluetoothReceiver(BluetoothDevices devices, Thread thread) {
		this.devices = devices;
		this.thread = thread;
	}
	public final void onReceive(Context context, Intent intent) {
    	if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
    		devices.unregisterReceiver(this);
    		thread.start();
    	}
    }
}
