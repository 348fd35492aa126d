/*
 * Builds the sectioned list of installed apps that the `apps` activity shows. It drops apps that
 * request no permissions, apps under two fixed package prefixes, and apps with no enabled launcher
 * activity, and records their package-name hashes as hidden. Each remaining app is placed in a
 * category by looking up its package-name hash in stored sorted hash lists, then flagged from four
 * more override lists. Unless the launching intent asks to finish, it saves the sorted hidden
 * hashes. It then fills `apps.appList` with header rows and sorted groups, creates the adapter and
 * posts dialog dismissal to the UI thread. The `loaded` flag is set in both paths.
 */
package com.bravalia.juicedefender;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class AppListLoader implements Runnable {

	final Apps apps;
	private final ProgressDialog dialog;

	AppListLoader(Apps apps, ProgressDialog dialog) {
		this.apps = apps;
		this.dialog = dialog;
	}

	public final void run() {
		List<ApplicationInfo> installedApps;
		List<ResolveInfo> installedActivities;
		List<AppInfo> appsInternet;
		List<AppInfo> appsOther;
		List<AppInfo> appsGroup1;
		List<AppInfo> appsGroup2;
		List<AppInfo> appsGroup3;
		List<AppInfo> appsGroup4;
		List<Integer> appsHidden;

		PackageManager pm = this.apps.getPackageManager();

		// The shared list is emptied first so a repeated load rebuilds it rather than appending a
		// second copy.
		this.apps.appList.clear();

		// Group 1:
		int[] group1Hashes = Database.getIntArray(-751669027);
		// Group 2:
		int[] group2Hashes = Database.getIntArray(-1318634170);
		// Group 3:
		int[] group3Hashes = Database.getIntArray(1453998798);
		// Group 4:
		int[] group4Hashes = Database.getIntArray(1535106232);

		// Each of these lists, like the group lists, is searched with `Arrays.binarySearch`, so it
		// must be stored in ascending order or matches are silently missed.
		int[] customDefaultOverride = Database.getIntArray(-492994491);
		int[] customDefaultDisabled = Database.getIntArray(-492421200);
		int[] customForceOn = Database.getIntArray(-659608440);
		int[] customForceOff = Database.getIntArray(-706838252);
		Database.getIntArray(-2031133100);

		// Build the application list
		installedApps = pm.getInstalledApplications(0);
		appsGroup1 = new ArrayList<AppInfo>();
		appsGroup2 = new ArrayList<AppInfo>();
		appsGroup3 = new ArrayList<AppInfo>();
		appsGroup4 = new ArrayList<AppInfo>();
		appsInternet = new ArrayList<AppInfo>();
		appsOther = new ArrayList<AppInfo>();
		appsHidden = new ArrayList<Integer>();

		// Launcher activities are queried once and reused for every app, instead of querying per
		// package inside the loop.
		installedActivities = pm.queryIntentActivities(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		for (ApplicationInfo app : installedApps) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(app.packageName,
						PackageManager.GET_ACTIVITIES
								| PackageManager.GET_PERMISSIONS
								| PackageManager.GET_SERVICES);
				AppInfo newInfo = new AppInfo(packageInfo.packageName, pm
						.getApplicationLabel(app).toString(), pm
						.getApplicationIcon(app));

				// This hash is the single key used for every group lookup, every override lookup
				// and the hidden list.
				int h = newInfo.packageName.hashCode();

				if (packageInfo.requestedPermissions == null) {
					appsHidden.add(h);
					continue;
				}
				if (packageInfo.packageName.startsWith("com.bravalia.juice")) {
					appsHidden.add(h);
					continue;
				}
				if (packageInfo.packageName.startsWith("com.bravalia.ultimate")) {
					appsHidden.add(h);
					continue;
				}
				
				newInfo.hasInternetPermission = false;
				// The loop does not stop at the first match, but the result is the same: any
				// `INTERNET` entry leaves the flag true.
				for (String perm : packageInfo.requestedPermissions) {
					if (Manifest.permission.INTERNET.equals(perm))
						newInfo.hasInternetPermission = true;
				}

				// An app counts as launchable only if it declares activities and at least one
				// enabled launcher activity from the earlier query belongs to its package.
				newInfo.hasActivity = (packageInfo.activities != null);
				if (newInfo.hasActivity) {
					boolean found = false;
					for (ResolveInfo installedActivity : installedActivities) {
						if (installedActivity.activityInfo.enabled)
							if (installedActivity.activityInfo.packageName
									.equals(newInfo.packageName))
								found = true;
					}
					newInfo.hasActivity = found;
				}

				if (!newInfo.hasActivity) {
					appsHidden.add(h);
					continue;
				}

				// The first matching group wins, so a hash present in both the group 1 and group 2
				// lists gets category 1 only.
				if (Arrays.binarySearch(group1Hashes, h) >= 0) {
					newInfo.category = 1;
					appsGroup1.add(newInfo);
				} else if (Arrays.binarySearch(group2Hashes, h) >= 0) {
					newInfo.category = 2;
					appsGroup2.add(newInfo);
				} else if (Arrays.binarySearch(group3Hashes, h) >= 0) {
					newInfo.category = 3;
					appsGroup3.add(newInfo);
				} else if (Arrays.binarySearch(group4Hashes, h) >= 0) {
					newInfo.category = 4;
					appsGroup4.add(newInfo);
				} else {
					// Apps in no group are split into two lists by whether they request
					// `INTERNET`.
					newInfo.category = 0;
					if (newInfo.hasInternetPermission)
						appsInternet.add(newInfo);
					else
						appsOther.add(newInfo);

				}

				// Override flags are applied after grouping, whatever the category. The disabled
				// and force-on checks form an `if`/`else`, so a hash in both lists gets only the
				// disabled flags, while force-off is checked independently. Any match sets
				// `fullGroups`.
				if (Arrays.binarySearch(customDefaultOverride, h) >= 0) {
					newInfo.defaultEnabled = false;
					newInfo.fullGroups = true;
				}
				if (Arrays.binarySearch(customDefaultDisabled, h) >= 0) {
					newInfo.defaultDisabled = false;
					newInfo.fullGroups = true;
				} else if (Arrays.binarySearch(customForceOn, h) >= 0) {
					newInfo.fullGroups = true;
					newInfo.forcedOn = true;
				}
				if (Arrays.binarySearch(customForceOff, h) >= 0) {
					newInfo.fullGroups = true;
					newInfo.forcedOff = true;
				}

			} catch (PackageManager.NameNotFoundException e) {
				// A package that disappears between the listing and the lookup is skipped and is
				// not added to the hidden list.
				continue;
			}
		}
		
		
		// On the finish path no list is built or saved: the result is set, the dialog is dismissed
		// directly from this thread, and the activity closes.
		if (this.apps.getIntent().getBooleanExtra("finish", false)) {
			this.apps.setResult(Activity.RESULT_OK);
			this.dialog.dismiss();
			this.apps.finish();
			
		} else {
		
			NameComparator comp = new NameComparator();
			
			// The hidden hashes are stored in ascending order, the same order `binarySearch`
			// requires for the other hash lists here.
			Collections.sort(appsHidden);
			Database.putIntList(-624710584, appsHidden);
			
			// Known groups are appended later in the order 2, 1, 3, 4, so sorting order here only
			// affects names within each group.
			Collections.sort(appsGroup2, comp);
			Collections.sort(appsGroup1, comp);
			Collections.sort(appsGroup3, comp);
			Collections.sort(appsGroup4, comp);
			Collections.sort(appsInternet, comp);
			Collections.sort(appsOther, comp);
	
			// Header rows have an empty package name, a transparent icon and category 100, which
			// sets them apart from app rows whose category is 0 to 4.
			Drawable d = this.apps.getResources().getDrawable(R.drawable.transparent);
			
			AppInfo sectAppsInternet = new AppInfo("", "----- "
					+ this.apps.getString(R.string.internetapps) + " -----", d);
			sectAppsInternet.category = 100;
			if (this.apps.extraHeader) {
				this.apps.appList.add(sectAppsInternet);
			}
			this.apps.appList.add(sectAppsInternet);
			this.apps.appList.addAll(appsInternet);
			
			AppInfo sectAppsKnown = new AppInfo("", "----- "
					+ this.apps.getString(R.string.configuredapps) + " -----", d);
			sectAppsKnown.category = 100;
			this.apps.appList.add(sectAppsKnown);
			this.apps.appList.addAll(appsGroup2);
			this.apps.appList.addAll(appsGroup1);
			this.apps.appList.addAll(appsGroup3);
			this.apps.appList.addAll(appsGroup4);
	
			AppInfo sectAllOthers = new AppInfo("", "----- "
					+ this.apps.getString(R.string.allotherapps) + " -----", d);
			sectAllOthers.category = 100;
			this.apps.appList.add(sectAllOthers);
			this.apps.appList.addAll(appsOther);
	
			// The adapter is created on this thread, while dismissing the dialog is handed to the
			// UI thread through `DismissDialogTask`.
			this.apps.adapter = new AppListAdapter(this.apps, this.apps, this.apps.appList);
			this.apps.runOnUiThread(new DismissDialogTask(this, dialog));
		}
		
		// `loaded` is set after either path finishes, so anything waiting on it sees the load as
		// complete even when the activity was finished.
		synchronized (this.apps.loaded) {
			this.apps.loaded = true;
		}
	}

}
