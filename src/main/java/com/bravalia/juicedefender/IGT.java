package com.bravalia.juicedefender;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

// Info Gathering Tool: gathers what the device says about its radios and mails it with the log
public class IGT extends Activity {

	String report = "";
	int networkMode = -1;
	boolean modeReceived;
	BroadcastReceiver modeReceiver;
	volatile boolean ready;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.igt);
		CheckBox startBox = (CheckBox) findViewById(R.id.startbox);
		startBox.setOnClickListener(new InfoGatherClickListener(this, startBox, (RadioGroup) findViewById(R.id.typegroup)));

		// The AOSP helper tells the current network mode
		if (Database.getInt(1558608648) >= 100) {
			modeReceiver = new NetworkModeReceiver(this);
			registerReceiver(modeReceiver, new IntentFilter("com.bravalia.juicedefender.system.action.NT_CHECKED"));
			sendBroadcast(new Intent("com.bravalia.juicedefender.system.action.CHECK_NT"));
		}
	}

	static void runTask(IGT igt, String taskName) {
		StringBuilder out = new StringBuilder();
		out.append("Task: ").append(taskName).append('\n');
		out.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(" (").append(Build.DEVICE)
				.append("), Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT)
				.append("), build ").append(Build.DISPLAY).append('\n');

		TelephonyManager telephony = (TelephonyManager) igt.getSystemService(Context.TELEPHONY_SERVICE);
		out.append("Phone type: ").append(telephony.getPhoneType()).append(", network type: ")
				.append(telephony.getNetworkType()).append(", data state: ").append(telephony.getDataState())
				.append(", operator: ").append(telephony.getNetworkOperatorName()).append(" (")
				.append(telephony.getNetworkOperator()).append(")\n");

		ConnectivityManager connectivity = (ConnectivityManager) igt.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			out.append("Network: ").append(info.getTypeName()).append('/').append(info.getSubtypeName()).append(' ')
					.append(info.getState()).append('\n');
		}

		try {
			Cursor apn = igt.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
					new String[] { "name", "apn", "type" }, null, null, null);
			if (apn != null) {
				while (apn.moveToNext()) {
					out.append("APN: ").append(apn.getString(0)).append(", ").append(apn.getString(1)).append(", ")
							.append(apn.getString(2)).append('\n');
				}
				apn.close();
			}
		} catch (Exception e) {
			out.append("APN: not readable\n");
		}

		out.append("Data method: ").append(Database.getInt(1443207723)).append(", AOSP setup: ")
				.append(Database.getInt(1558608648)).append(", 4G: ").append(Database.getBoolean(1967672495))
				.append(", LTE: ").append(Database.getBoolean(2121030085)).append(", level: ").append(App.level)
				.append('\n');

		igt.report += out;
		igt.ready = true;
	}
}
