package com.bravalia.juicedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// the engine's own clock (System.currentTimeMillis) runs on Robolectric's clock, so its alarms come due as the test lets time pass
@Config(instrumentedPackages = "com.bravalia.juicedefender")
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private Application app;
	private WifiManager wifi;
	private Service service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Database.clearPrefCache();
		App.level = 2;
		// what Main does: probe the device, apply the default profile, switch JuiceDefender on
		Service.checkEnvironment();
		Database.putInteger(-309425751, 1);
		Service.applyProfile();
		Database.putBoolean(1836207775, true);
		// Robolectric's phone has no data switch the app can call; with "Data (cell)" data goes with the cell radio (airplane mode)
		Database.putInteger(1443207723, 1);
		Database.putBoolean(-460486569, true);
		Database.putBoolean(-1485253367, true);
		// no night hours (they follow the host's time zone) and no traffic check (it reads the host's /proc/net/dev)
		Database.putBoolean(-1751917527, false);
		Database.putBoolean(-1111514460, false);
		Database.putInteger(595233003, 1);
		// JuiceDefender left WiFi off when it last ran (else it takes the WiFi it finds for the user's choice; and WiFi
		// found on without a network, as around Robolectric's phone, is switched off after 30 s: AutoDisable)
		wifi.setWifiEnabled(false);
		Database.putInteger(-787985484, 1);
		Database.putInteger(-291645153, 1);
		setBattery(80, 0);
	}

	private void setBattery(int level, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	private void start() {
		org.robolectric.android.controller.ServiceController<Service> controller = Robolectric.buildService(Service.class).create();
		service = controller.get();
		// the engine's thread runs its messages when the test lets time pass
		shadowOf(service.workerThread.handler.getLooper()).pause();
		// onCreate waits for that thread with SystemClock.sleep, which under Robolectric moves the clock on without waiting
		// (minutes, as long as the real thread takes to load): so the intent is stamped after it, as a device's half second allows
		Intent intent = new Intent(app, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", ShadowSystem.currentTimeMillis());
		controller.withIntent(intent).startCommand(0, 1);
		runFor(10000);
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		runFor(1000);
	}

	private void runFor(long millis) {
		EngineTime.runFor(service, millis);
	}

	private boolean dataOn() {
		return Settings.System.getInt(app.getContentResolver(), "airplane_mode_on", 0) == 0;
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8942);
	}

	private String notificationTitle() {
		return shadowOf(notification()).getContentTitle().toString();
	}

	// when the status notification was last posted (Robolectric keeps the posted object, which the engine goes on changing)
	private long notificationPosted() {
		for (StatusBarNotification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			if (posted.getId() == 8942) {
				return posted.getPostTime();
			}
		}
		return 0;
	}

	private void screenOffUntilDisabled() {
		broadcast(Intent.ACTION_SCREEN_OFF);
		runFor(16000);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(dataOn());
	}

	@Test
	public void serviceUserStartsTheEngineAndPostsItsNotification() {
		Database.putInteger(595233003, 2);
		start();
		assertTrue(App.getRunning());
		assertEquals(8941, shadowOf(service).getLastForegroundNotificationId());
		// the status view names the rule behind each radio: the screen is on
		View view = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
		assertEquals("Screen", ((TextView) view.findViewById(R.id.notifdatareason)).getText().toString());
		assertEquals("Screen", ((TextView) view.findViewById(R.id.notifwifireason)).getText().toString());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
	}

	@Test
	public void screenOffSwitchesDataAndWifiOffAfterTheDelayAndScreenOnBringsThemBack() {
		start();
		broadcast(Intent.ACTION_SCREEN_OFF);
		runFor(13000);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
		runFor(2000);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(dataOn());
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
		assertEquals("Data on (Screen), WiFi on (Screen)", notificationTitle());
	}

	@Test
	public void chargerBringsConnectivityBack() {
		start();
		screenOffUntilDisabled();
		setBattery(80, BatteryManager.BATTERY_PLUGGED_AC);
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
	}

	@Test
	public void disablingJuiceDefenderWhileTheScreenIsOffGivesDataAndWifiBack() {
		start();
		screenOffUntilDisabled();
		Database.putBoolean(1836207775, false);
		service.onStartCommand(new Intent(app, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", ShadowSystem.currentTimeMillis()), 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
	}

	@Test
	public void withoutWifiControlAFreshInstallLeavesTheUsersWifiOff() {
		Database.putBoolean(-1222792564, false);
		Database.putInteger(-787985484, 0);
		start();
		runFor(60000);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void periodicScheduleBringsConnectivityBack() {
		// the value a signed install's check leaves (Robolectric's package has no signature to check)
		Database.putLong(-1927551577, 1L);
		start();
		screenOffUntilDisabled();
		// the schedule starts 15 minutes after the engine, and then every 15 minutes
		runFor(14 * 60000 + 40000);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(dataOn());
	}

	@Test
	public void notificationShowsTheStateTheEngineSet() {
		start();
		assertEquals("Data on (Screen), WiFi on (Screen)", notificationTitle());
		long disabled = ShadowSystem.currentTimeMillis();
		broadcast("com.bravalia.juicedefender.action.NOTIFICATION_DISABLE");
		assertFalse(wifi.isWifiEnabled());
		// mobile data waits for a WiFi connection to go first
		assertTrue(dataOn());
		runFor(17000);
		assertFalse(dataOn());
		assertEquals("Data off (Temporary), WiFi off (Temporary)", notificationTitle());
		assertTrue(notificationPosted() > disabled);
		assertTrue(shadowOf(notification()).getContentText().toString().startsWith(app.getString(R.string.taptoenableconnectivity)));
		broadcast("com.bravalia.juicedefender.action.NOTIFICATION_CLEAR");
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Data on (Screen), WiFi on (Screen)", notificationTitle());
	}

	@Test
	public void wifiFoundOnAtTheFirstStartIsTheUsersUntilItsOverrideEnds() {
		wifi.setWifiEnabled(true);
		Database.putInteger(-787985484, 0);
		Database.putInteger(-291645153, 0);
		start();
		broadcast(Intent.ACTION_SCREEN_OFF);
		runFor(16000);
		assertFalse(dataOn());
		assertTrue(wifi.isWifiEnabled());
		runFor(10 * 60000);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void withoutTheSetupProbeTheServiceStopsItself() {
		Database.putInteger(789482427, 24);
		Intent intent = new Intent(app, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER");
		service = Robolectric.buildService(Service.class, intent).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf(service).getLastForegroundNotificationId());
	}

	@Test
	public void cpuControlFollowsTheRootAccessGrantedAfterTheProbe() throws IOException {
		File sys = AospSetup.cpufreqDir;
		File cpufreq = AospSetup.cpufreqDir = new File(app.getCacheDir(), "cpufreq");
		try {
			cpufreq.mkdirs();
			Files.write(new File(cpufreq, "scaling_available_frequencies").toPath(), "960000 245760 600000\n".getBytes());
			Files.write(new File(cpufreq, "scaling_available_governors").toPath(), "ondemand\n".getBytes());
			// setUp's probe ran before the user granted root
			assertFalse(Database.getBoolean(523657946));
			Database.putBoolean(372922283, true);
			Service.checkEnvironment();
			assertTrue(Database.getBoolean(523657946));
			Database.putBoolean(372922283, false);
			Service.checkEnvironment();
			assertFalse(Database.getBoolean(523657946));
		} finally {
			AospSetup.cpufreqDir = sys;
		}
	}

	@Test
	public void weekendNightsTakeTheirOwnVibrateChoice() {
		Database.putBoolean(-2018125645, true);
		for (int day : new int[] { 113022142, 113016190, 113023094, 113025480, 113022707, 113009551, 113021528 }) {
			Database.putBoolean(day, true);
		}
		Database.putBoolean(-1352784393, true);
		Database.putBoolean(-906918291, true);
		Database.putBoolean(308987479, true);
		start();
		assertTrue(service.nightSilent);
		assertTrue(service.nightVibrate);
	}

	@Test
	public void aRepeatedConnectivityEventKeepsTheHomeNetwork() {
		Database.putBoolean(-1840144704, true);
		Database.putBoolean(969435521, true);
		Database.putString(127547502, "Home");
		start();
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf(home).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(home);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(service.workerThread.homeNetwork);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(service.workerThread.homeNetwork);
	}

	@Test
	public void dataOnlyPhoneLearnsItsTypeFromTheMobileConnection() {
		Database.putInteger(-1028037208, 4);
		start();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_HSDPA, true, NetworkInfo.State.CONNECTED));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(1, Database.getInt(-1028037208));
	}
}
