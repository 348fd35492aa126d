package com.bravalia.juicedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** The three list screens Main opens for a result: per-app rules (2), sync accounts (5), Bluetooth devices (3). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private static final String AUTHORITY = "com.example.contacts";
	private static final String TYPE = "com.example";
	private final Account ann = new Account("ann@example.com", TYPE);
	private final Account bob = new Account("bob@example.com", TYPE);

	@Before
	public void freshStore() {
		Database.clearPrefCache();
	}

	@After
	public void freeLevel() {
		App.level = 1;
	}

	// ---- jobs, each started as Main starts it

	@Test
	public void appsListLoadsInstalledAppsAndLeavingStoresTheSortedRules() throws Exception {
		install("org.example.browser", "Browser", true);
		install("org.example.mail", "Mail", true);
		install("org.example.notes", "Notes", false);
		Apps apps = open(Apps.class);
		assertEquals(Arrays.asList("----- Apps using the Internet -----", "Browser", "Mail",
				"----- Configured apps -----", "----- All other apps -----", "Notes"), labels(apps));
		assertEquals("Not configured (tap to choose)", text(row(apps, 1), R.id.appcategory));

		row(apps, 2).performClick(); // Mail: enable
		row(apps, 2).findViewById(R.id.appdata).performClick(); // Mail: no data
		row(apps, 1).findViewById(R.id.appdata).performClick(); // Browser: no data
		assertEquals("Enable", text(row(apps, 2), R.id.appcategory));
		apps.finish();

		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
		assertArrayEquals(new int[] { "org.example.mail".hashCode() }, Database.getIntArray(-751669027));
		int[] noData = { "org.example.browser".hashCode(), "org.example.mail".hashCode() };
		Arrays.sort(noData);
		assertArrayEquals(noData, Database.getIntArray(-492994491));
		assertArrayEquals(new int[0], Database.getIntArray(1453998798));
		assertEquals("Mail", Database.getString("org.example.mail".hashCode()));
		// AppTraining asks about the unconfigured apps that use the Internet: Browser, not Notes
		assertArrayEquals(new int[] { "org.example.browser".hashCode() }, Database.getIntArray(-2031133100));
	}

	@Test
	public void syncListShowsAccountsByAuthorityAndStoresTheChosenInterval() throws Exception {
		syncSetup(AUTHORITY);
		ContentResolver.setSyncAutomatically(ann, AUTHORITY, true);
		Sync sync = open(Sync.class);
		assertEquals("contacts", text(row(sync, 0), R.id.synclabel));
		assertEquals("ann@example.com (com.example)", text(row(sync, 1), R.id.synclabel));
		assertEquals(R.id.syncalways, radios(sync, 1).getCheckedRadioButtonId());
		assertEquals(R.id.syncoff, radios(sync, 2).getCheckedRadioButtonId());

		radios(sync, 2).check(R.id.sync1h);
		sync.finish();

		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
		SyncAccountEntry[] forApp = Database.getAccountsForCell(AUTHORITY.hashCode());
		assertEquals(1, forApp.length);
		assertEquals(bob, forApp[0].account);
		assertEquals(3600000L, forApp[0].interval);
		assertEquals(2, Database.getSyncAccounts().size());
		// shown again when the screen is opened anew
		assertEquals(R.id.sync1h, radios(open(Sync.class), 2).getCheckedRadioButtonId());
	}

	@Test
	public void bluetoothListShowsBondedAudioDevicesAndStoresTheChosenOrder() throws Exception {
		bond(true, device("00:00:00:00:00:0A", "Headset", true), device("00:00:00:00:00:0B", "Car", true),
				device("00:00:00:00:00:0C", "Phone", false));
		BluetoothDevices devices = open(BluetoothDevices.class);
		assertEquals(2, devices.getListAdapter().getCount());
		int car = indexOf(devices, "Car");
		assertEquals("Select", text(row(devices, car), R.id.devicechoice));

		click(devices, car);
		click(devices, indexOf(devices, "Headset"));
		assertEquals("Enable", text(row(devices, car), R.id.devicechoice));
		devices.finish();

		assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
		assertArrayEquals(new String[] { "00:00:00:00:00:0B", "00:00:00:00:00:0A" }, Database.getStringArray(825458763));
		assertEquals("Car, Headset", Database.getString(-1993093667));
	}

	@Test
	public void bluetoothListWithoutPairedDevicesIsEmptyAndClearsTheStoredOnes() throws Exception {
		Database.putStringArray(825458763, new String[] { "00:00:00:00:00:0A" });
		Database.putString(-1993093667, "Headset");
		bond(true);
		BluetoothDevices devices = open(BluetoothDevices.class);
		assertEquals(0, devices.getListAdapter().getCount());
		devices.finish();
		assertArrayEquals(new String[0], Database.getStringArray(825458763));
		assertEquals("", Database.getString(-1993093667));
	}

	// ---- rules the jobs rest on

	@Test
	public void aTapCyclesAnAppThroughTheFourCategoriesButNotAHeader() throws Exception {
		install("org.example.browser", "Browser", true);
		Apps apps = open(Apps.class);
		AppInfo browser = apps.appList.get(1);
		int[] seen = new int[5];
		for (int i = 0; i < seen.length; i++) {
			row(apps, 1).performClick();
			seen[i] = browser.category;
		}
		assertArrayEquals(new int[] { 1, 2, 3, 4, 1 }, seen);
		row(apps, 0).performClick();
		assertEquals(100, apps.appList.get(0).category);
	}

	@Test
	public void wifiCanBeForcedOnlyAtUltimateLevelAndOnlyWhileWifiIsAllowed() throws Exception {
		install("org.example.browser", "Browser", true);
		Apps apps = open(Apps.class);
		AppInfo browser = apps.appList.get(1);
		row(apps, 1).findViewById(R.id.appforced).performClick();
		assertFalse(browser.forcedOn);

		App.level = 3;
		apps = open(Apps.class);
		browser = apps.appList.get(1);
		row(apps, 1).findViewById(R.id.appforced).performClick();
		assertTrue(browser.forcedOn);
		row(apps, 1).findViewById(R.id.appwifi).performClick();
		assertFalse(browser.defaultDisabled);
		assertFalse(browser.forcedOn);
		row(apps, 1).findViewById(R.id.appforced).performClick();
		assertFalse(browser.forcedOn);
	}

	@Test
	public void theFinishExtraLoadsAndReturnsOkWithoutTouchingTheRules() throws Exception {
		install("org.example.browser", "Browser", true);
		Database.putIntArray(-751669027, new int[] { "org.example.browser".hashCode() });
		Apps apps = open(Apps.class, new Intent().putExtra("finish", true));
		assertTrue(apps.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
		assertArrayEquals(new int[] { "org.example.browser".hashCode() }, Database.getIntArray(-751669027));
	}

	@Test
	public void aSyncChoiceOnAnAuthorityAppliesToAllItsAccountsAndATapExpandsIt() throws Exception {
		syncSetup(AUTHORITY, "com.example.calendar");
		Sync sync = open(Sync.class);
		assertEquals(2, sync.entries.size());
		int contacts = sync.entries.get(0).authority.equals(AUTHORITY) ? 0 : 1;
		radios(sync, contacts).check(R.id.sync6h);
		row(sync, contacts).performClick();
		assertEquals(4, sync.entries.size());
		assertEquals(R.id.sync6h, radios(sync, contacts + 1).getCheckedRadioButtonId());
		assertEquals(R.id.sync6h, radios(sync, contacts + 2).getCheckedRadioButtonId());
		row(sync, contacts).performClick();
		assertEquals(2, sync.entries.size());
	}

	@Test
	public void aStoredDeviceOrderIsShownAndTakingOneOutMovesTheNextUp() throws Exception {
		Database.putStringArray(825458763, new String[] { "00:00:00:00:00:0B", "00:00:00:00:00:0A" });
		bond(true, device("00:00:00:00:00:0A", "Headset", true), device("00:00:00:00:00:0B", "Car", true),
				device("00:00:00:00:00:0D", "Speaker", true));
		BluetoothDevices devices = open(BluetoothDevices.class);
		assertEquals("00:00:00:00:00:0B", devices.deviceItems.get(0).key);
		assertEquals("00:00:00:00:00:0A", devices.deviceItems.get(1).key);
		click(devices, 0);
		click(devices, 2);
		devices.finish();
		assertArrayEquals(new String[] { "00:00:00:00:00:0A", "00:00:00:00:00:0D" }, Database.getStringArray(825458763));
	}

	@Test
	public void bluetoothIsTurnedOnBeforeTheDevicesAreListed() throws Exception {
		bond(false, device("00:00:00:00:00:0A", "Headset", true));
		BluetoothDevices devices = Robolectric.buildActivity(BluetoothDevices.class, intent(BluetoothDevices.class))
				.setup().get();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(null, devices.getListAdapter());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		waitForList(devices);
		assertEquals(1, devices.getListAdapter().getCount());
	}

	// ---- helpers

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	}

	private static <T extends ListActivity> T open(Class<T> type) throws InterruptedException {
		return open(type, new Intent());
	}

	private static <T extends ListActivity> T open(Class<T> type, Intent extras) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent(type).putExtras(extras)).setup().get();
		waitForList(activity);
		return activity;
	}

	/** The loaders run on a thread of their own and hand the list to the UI thread. */
	private static void waitForList(ListActivity activity) throws InterruptedException {
		for (int i = 0; i < 1000 && !(loaded(activity) && (activity.getListAdapter() != null || activity.isFinishing())); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean loaded(ListActivity activity) {
		if (activity instanceof Apps) {
			return ((Apps) activity).loaded;
		}
		return !(activity instanceof Sync) || ((Sync) activity).loaded;
	}

	private static View row(ListActivity activity, int position) {
		return activity.getListAdapter().getView(position, null, activity.getListView());
	}

	private static RadioGroup radios(Sync sync, int position) {
		return (RadioGroup) row(sync, position).findViewById(R.id.syncfrequency);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static java.util.List<String> labels(Apps apps) {
		java.util.List<String> labels = new java.util.ArrayList<String>();
		for (AppInfo info : apps.appList) {
			labels.add(info.label);
		}
		return labels;
	}

	private static void click(BluetoothDevices devices, int position) {
		devices.getListView().performItemClick(null, position, position);
	}

	private static int indexOf(BluetoothDevices devices, String name) {
		ListAdapter list = devices.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((ListItem) list.getItem(i)).title)) {
				return i;
			}
		}
		return -1;
	}

	private static PackageInfo install(String pkg, String label, boolean internet) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.requestedPermissions = internet ? new String[] { Manifest.permission.INTERNET } : new String[0];
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = pkg + ".Main";
		activity.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] { activity };
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = activity;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		return info;
	}

	/** Apps holding the content provider of a sync authority of the same name (label = last part), two accounts. */
	private void syncSetup(String... authorities) {
		SyncAdapterType[] types = new SyncAdapterType[authorities.length];
		for (int i = 0; i < types.length; i++) {
			String authority = authorities[i];
			PackageInfo info = install(authority, authority.substring(12), false);
			ProviderInfo provider = new ProviderInfo();
			provider.authority = provider.packageName = authority;
			provider.name = authority + ".Provider";
			provider.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
			provider.applicationInfo = info.applicationInfo;
			info.providers = new ProviderInfo[] { provider };
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			types[i] = new SyncAdapterType(authority, TYPE, true, true);
		}
		ShadowContentResolver.setSyncAdapterTypes(types);
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(ann);
		shadowOf(accounts).addAccount(bob);
	}

	private static BluetoothDevice device(String address, String name, boolean audio) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, audio ? BluetoothClass.Service.AUDIO : BluetoothClass.Service.TELEPHONY)));
		return device;
	}

	private static void bond(boolean enabled, BluetoothDevice... devices) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(enabled);
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>(Arrays.asList(devices));
		shadowOf(adapter).setBondedDevices(bonded);
	}
}
