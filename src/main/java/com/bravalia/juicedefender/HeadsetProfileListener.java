package com.bravalia.juicedefender;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

final class HeadsetProfileListener implements BluetoothProfile.ServiceListener {

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		DeviceUtil.headset = (BluetoothHeadset) proxy;
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		DeviceUtil.headset = null;
	}
}
