package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

final class BluetoothScanTask implements Runnable {
	final BluetoothDevices devices;
	private final BluetoothAdapter adapter;
	private final ProgressDialog dialog;

	BluetoothScanTask(BluetoothDevices owner, BluetoothAdapter adaptor, ProgressDialog dialog) {
		devices = owner;
		this.adapter = adaptor;
		this.dialog = dialog;
	}
	
	public final void run() {
		devices.deviceItems = new ArrayList<ListItem>();
		String[] bluetoothDevices = Database.getStringArray(825458763);
		ArrayList<ListItem> enabledItems = new ArrayList<ListItem>();
		ArrayList<ListItem> disabledItems = new ArrayList<ListItem>();
		Set<BluetoothDevice> items = adapter.getBondedDevices();
		for (BluetoothDevice item : items) {
			BluetoothClass bc = item.getBluetoothClass();
			if (bc != null) {
		        if (bc.hasService(BluetoothClass.Service.AUDIO)) {
					ListItem entry = new ListItem();
					entry.key = item.getAddress();
					entry.title = item.getName();
					entry.position = 0;
					disabledItems.add(entry);
					for (int a=0; a < bluetoothDevices.length; a++) {
						if (bluetoothDevices[a].equals(entry.key)) {
							entry.position = a+1;
							enabledItems.add(Math.min(a,enabledItems.size()), entry);
							disabledItems.remove(entry);
							break;
						}
					}
				}
			}
		}
		devices.deviceItems.addAll(enabledItems);
		devices.deviceItems.addAll(disabledItems);
		
		boolean autostart = devices.getIntent().getBooleanExtra("finish", false);
		
		if (autostart) {
			devices.setResult(Activity.RESULT_OK);
			dialog.dismiss();
			devices.finish();
		} else {
			devices.deviceAdapter = new BluetoothDeviceAdapter(devices, devices, devices.deviceItems);
			devices.runOnUiThread(new ScanFinishTask(this, dialog));
		}
		
	}
}
