package com.bravalia.juicedefender;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Per-app rules: AppListLoader lists the installed apps by category; on leaving, the rules go back to the store as
 * lists of package hashes sorted for Arrays.binarySearch (AppListLoader, ServiceController), and the result is OK.
 */
public class Apps extends ListActivity {
	// store keys of the unconfigured apps using the Internet (AppTraining asks about them), of the category lists 1..4,
	// then of the apps without data, without WiFi, with forced WiFi, with Bluetooth
	private static final int[] listKeys = { -2031133100, -751669027, -1318634170, 1453998798, 1535106232, -492994491, -492421200,
			-659608440, -706838252 };

	final List<AppInfo> appList = new ArrayList<AppInfo>();
	AppListAdapter adapter;
	Boolean loaded = false;
	boolean extraHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.pleasewait), true);
		new Thread(new AppListLoader(this, dialog)).start();
	}

	@Override
	public void finish() {
		if (loaded) {
			storeLists();
			setResult(RESULT_OK);
		}
		super.finish();
	}

	private void storeLists() {
		List<AppInfo> sorted = new ArrayList<AppInfo>(appList);
		Collections.sort(sorted, new PackageHashComparator());
		List<List<Integer>> lists = new ArrayList<List<Integer>>();
		for (int i = 0; i < listKeys.length; i++) {
			lists.add(new ArrayList<Integer>());
		}
		int configured = 0;
		for (AppInfo info : sorted) {
			if (info.category == 100) {
				continue;
			}
			Integer h = info.packageName.hashCode();
			if (info.category != 0 || info.hasInternetPermission) {
				lists.get(info.category).add(h);
			}
			if (!info.defaultEnabled) {
				lists.get(5).add(h);
			}
			if (!info.defaultDisabled) {
				lists.get(6).add(h);
			}
			if (info.forcedOn) {
				lists.get(7).add(h);
			}
			if (info.forcedOff) {
				lists.get(8).add(h);
			}
			if (info.category != 0) {
				Database.putString(h, info.label);
				configured++;
			}
		}
		for (int i = 0; i < listKeys.length; i++) {
			Database.putIntList(listKeys[i], lists.get(i));
		}
		Database.logInfo("JuiceDefender.Apps", "Stored " + configured + " configured apps");
	}
}
