package com.bravalia.juicedefender;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * Android creates the instance and never binds to it. The worker thread, the receiver and the
 * listeners are all built with this instance, and the package-visible fields below are the state
 * shared with them.
 */
public class Service extends android.app.Service {
	/**
	 * SDK level gates: hasFroyo decides whether data control gets a data-connection listener, and
	 * hasGingerbread picks the notification time and turns off the two older-platform night
	 * options.
	 */
	static final boolean hasFroyo = Build.VERSION.SDK_INT >= 8; // Android 2.2
	static final boolean hasGingerbread = Build.VERSION.SDK_INT >= 9; // Android 2.3
	/**
	 * Package names of the three clock apps whose alarm content providers getNextAlarmTime
	 * queries.
	 */
	static final HashSet ALARM_APP_PACKAGES = new HashSet(Arrays.asList("com.android.alarmclock", "com.android.deskclock", "com.htc.android.alarmclock"));
	/**
	 * String.hashCode is fixed by the Java language, so these ints are the same on every run and
	 * device and can be compared with the hash of a received action string.
	 */
	static final int connectivityActionHash = "android.net.conn.CONNECTIVITY_CHANGE".hashCode(), wifiActionHash = "android.net.wifi.WIFI_STATE_CHANGED".hashCode();
	/**
	 * Hash codes of the actions the service may receive: screen and power broadcasts from the
	 * platform, Bluetooth ACL events and the app's own alarm actions. They are computed once at
	 * class load, and two actions in this list must not share a hash code if they are told apart
	 * by hash.
	 */
	static final int actionHashes[] = {"android.intent.action.SCREEN_ON".hashCode(), "android.intent.action.USER_PRESENT".hashCode(), "android.intent.action.SCREEN_OFF".hashCode(),
			"com.bravalia.juicedefender.action.DELAYED_DISABLE".hashCode(), "com.bravalia.juicedefender.action.WIFI_AUTODISABLE".hashCode(),
			"com.bravalia.juicedefender.action.WIFI_AUTODISABLE_CLEAR".hashCode(), "com.bravalia.juicedefender.action.KEYGUARD_TIMEOUT".hashCode(),
			"com.bravalia.action.KEYGUARD_DISMISSED".hashCode(), "com.bravalia.juicedefender.action.LOCK_TIMEOUT".hashCode(),
			"com.bravalia.juicedefender.action.DATA_CLEAR_USER_ENABLED".hashCode(), "com.bravalia.juicedefender.action.WIFI_CLEAR_USER_ENABLED".hashCode(),
			"com.bravalia.juicedefender.action.WIMAX_CLEAR_USER_ENABLED".hashCode(),
			"com.bravalia.juicedefender.action.NT_CLEAR_USER_ENABLED".hashCode(),
			"com.bravalia.juicedefender.action.NOTIFICATION_ENABLE".hashCode(), "com.bravalia.juicedefender.action.NOTIFICATION_DISABLE".hashCode(),
			"com.bravalia.juicedefender.action.NOTIFICATION_CLEAR".hashCode(), "com.bravalia.juicedefender.action.SCHEDULE_START".hashCode(),
			"com.bravalia.juicedefender.action.SCHEDULE_STOP".hashCode(), "com.bravalia.juicedefender.action.CHECK_BATTERY".hashCode(),
			"com.bravalia.juicedefender.action.NT_TIMEOUT".hashCode(), "com.bravalia.juicedefender.action.CHECK_3RDPARTY".hashCode(),
			"android.intent.action.ACTION_POWER_CONNECTED".hashCode(), "android.intent.action.ACTION_POWER_DISCONNECTED".hashCode(),
			"com.bravalia.juicedefender.action.WIMAX_AUTODISABLE".hashCode(), "com.bravalia.juicedefender.action.WIMAX_AUTODISABLE_CLEAR".hashCode(),
			"com.bravalia.juicedefender.action.SET_TEMPERATURE".hashCode(), "android.bluetooth.device.action.ACL_CONNECTED".hashCode(),
			"android.bluetooth.device.action.ACL_DISCONNECTED".hashCode(), "com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE_CALL".hashCode(),
			"com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE".hashCode(), "com.bravalia.juicedefender.action.BLUETOOTH_CONNECT".hashCode(),
			"com.bravalia.juicedefender.action.NIGHT_START".hashCode(), "com.bravalia.juicedefender.action.NIGHT_STOP".hashCode(),
			"com.bravalia.juicedefender.action.PEAK_SCHEDULE_START".hashCode(), "com.bravalia.juicedefender.action.PEAK_SCHEDULE_STOP".hashCode(),
			"com.bravalia.juicedefender.action.PEAK_START".hashCode(), "com.bravalia.juicedefender.action.PEAK_STOP".hashCode(),
			"com.bravalia.juicedefender.action.LOAD_APPS".hashCode(), "com.bravalia.juicedefender.action.DISABLE_BRIGHTNESS".hashCode(),
			"com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS".hashCode(), "com.bravalia.juicedefender.action.BLUETOOTH_ON_CALL_CHANGE".hashCode(),
			"com.bravalia.juicedefender.action.NIGHT_START_FORCED".hashCode(), };
	/**
	 * Suffixes aligned by index with the action names in the static block: 0 inactive "", 1
	 * disable " off", 2 enable " on", 3 flag-enable "->", 4 flag-disable " off", 5 error " *".
	 */
	static final String stateLabels[];
	/**
	 * Stays false until the first start command after onCreate has been handled. After that,
	 * handleIntent skips any further start whose action is SERVICE_CHECK.
	 */
	private static boolean serviceChecked;
	/**
	 * When true, onDestroy does not arm the five-minute restart alarm. onCreate clears it for each
	 * new instance.
	 */
	static boolean shuttingDown;

	static {
		String[] controlNames = { "Data", "WiFi", "3G", "4G", "Sync", "BT" };
		String[] actionNames = { "inactive", "disable", "enable", "flag-enable", "flag-disable", "error" };
		stateLabels = new String[] { "", " off", " on", "->", " off", " *" };
		// Both flags start cleared when the class loads. onCreate clears them again because a new
		// service instance can run in a process where the class is already loaded.
		serviceChecked = false;
		shuttingDown = false;
	}

	/**
	 * Capability and mode flags that loadSettings recomputes on each full start. enabled ends up
	 * true only if the stored switch is on, the setup mark is current, and at least one control
	 * and one trigger remain.
	 */
	boolean enabled, autoFix, disableDataOnWifi, nonDefaultProfile, customProfile, tabletMode, tabletData, transparentIcon, wifiDataLink, wimaxEnabled, lteEnabled, dataOnly, ntAvailable,
			cpuSupported, experimentalMode;
	/**
	 * dataMethod starts as the probed value (0 none, 1 phone service, 2 data setting, 3 APN
	 * table), and loadSettings turns it into 4 in tablet mode or 5 for tablet data.
	 * notificationMode 0 shows no notification and relies on a repeating check alarm, 1 shows a
	 * plain notification, and 2 shows the custom layout.
	 */
	int dataMethod, notificationMode;

	/**
	 * The single receiver for every action in the filter. It is registered on the application
	 * context, so releaseResources must unregister it before handleIntent registers it again with
	 * a new filter.
	 */
	private final ActionReceiver actionReceiver = new ActionReceiver(this);

	/**
	 * The system service handles are fetched in onCreate only when App.enabled is set, so they
	 * stay null otherwise.
	 */
	WifiManager wifiManager;
	ConnectivityManager connectivityManager;
	ContentResolver contentResolver;
	/**
	 * Looked up by reflection in onCreate and left null on platforms without the method, so
	 * callers have to check for null.
	 */
	Method getMobileDataEnabledMethod;
	/**
	 * Null when ConnectivityManager lacks setRadio. loadSettings then treats tablet mode as tablet
	 * data (method 5).
	 */
	Method setRadioMethod;
	ActivityManager activityManager;
	TelephonyManager telephonyManager;
	KeyguardManager keyguardManager;
	/**
	 * Created only when the keyguard feature is enabled. releaseResources and onDestroy re-enable
	 * it so the lock screen is never left disabled.
	 */
	KeyguardManager.KeyguardLock keyguardLock;
	AlarmManager alarmManager;
	NotificationManager notificationManager;
	/**
	 * Built in handleIntent only when notificationMode is not 0. The custom and plain branches
	 * both depend on it existing.
	 */
	Notification notification;

	/**
	 * Created and registered through DeviceUtil only when the apps trigger is on. Its registration
	 * state is also written to Database so a later instance can unregister it.
	 */
	private ScreenCallback activityWatcher;
	RemoteViews notificationView;
	/**
	 * Created for location and network-type training. releaseResources stops it with LISTEN_NONE.
	 */
	PhoneStateListener cellListener;
	/**
	 * Both listeners are registered with telephonyManager in handleIntent and released by
	 * listening with LISTEN_NONE.
	 */
	private PhoneStateListener callStateListener, dataStateListener;
	BluetoothAdapter bluetoothAdapter;
	SensorEventListener sensorListener;
	SensorManager sensorManager;
	LocationListener locationListener;
	LocationManager locationManager;
	WindowManager windowManager;

	/**
	 * Fetched only when brightness control is on and brightnessMode is above 0.
	 */
	Sensor lightSensor;
	/**
	 * Overlay views added through windowManager. releaseResources removes whichever of them is
	 * still set.
	 */
	View overlayView, overlayView2;
	WindowManager.LayoutParams overlayLayoutParams;

	/**
	 * Per-feature switches read in loadSettings. Most targets are ANDed with their control flag,
	 * so a schedule, peak, screen or apps target is true only while that control is on.
	 */
	boolean dataControl, wifiControl, ntControl, wimaxControl, syncControl, syncOtherFlag, brightnessControl, batteryCheck, screenOffEnabled, acPower, usbPower, chargerPower, wifiAutoTrain,
			wimaxDataCheck, wimaxWifiLink, ntWifiLink, wifiForced, wimaxAuto, ntToData, ntAutoSwitch, ignoreOnLow, screenDataOff, screenWifiOff, wimaxScreenOff, ntScreenOff, lockOffSync,
			scheduleEnabled, scheduleData, scheduleWifi, scheduleWimax, scheduleNt, scheduleSync, loadAppsEnabled, labelAppsEnabled, trainingExtra, appsData, appsWifi, appsNt, appsWimax, appsSync,
			syncAutoSetting, syncAccountsExist, pluginDataControl, cpuFreqControl, peakEnabled, peakData, peakWifi, peakWimax, peakNt, peakSync, unlockOnScreen, nightEnabled, nightKeepData,
			nightSilent, nightVibrate, screenLockAutoOff, nightLegacyStop, dimmer, filterOn, colorTempEnabled, activityWatcherRegistered, keepData, keepWifi, keepWimax, keepNt, keepSync, wifiLocationTraining,
			wimaxTraining, wimaxLocationTraining, networkTraining, networkTrainingEnabled, cellCheck3g, cellCheck4g, keyguardEnabled, keyguardWake, ssidCheck, bluetoothControl, btHeadsetEnabled,
			btHeadsetActive, bluetoothCharger, bluetoothReconnect, trafficEnabled;
	/**
	 * The network modes hold one of modeDataOn, modeDataOff or modeAltOn. The brightness values
	 * and CPU frequencies are looked up from step tables by stored indexes, and the startup log
	 * prints batteryThreshold as a percentage.
	 */
	int secondaryNetworkMode, primaryNetworkMode, batteryThreshold, brightnessOffset, brightnessAdjust, brightnessMax, brightnessMode, tempStep, sensorSamples, cpuFreqHigh, cpuFreqMid, cpuFreqLow,
			btCallDelayCount, trafficKb;
	/**
	 * Stored Bluetooth device list. Its length decides whether reconnect is tried and how long
	 * bluetoothReconnectDelay is.
	 */
	String[] btDevices;
	/**
	 * Derived in loadSettings from the middle brightness step. It is 1.0 at a step value of 50,
	 * and values below 1 are compressed toward 1.
	 */
	double brightnessScale;
	/**
	 * After loadSettings, the night and peak start and end values are absolute wall-clock
	 * milliseconds. The other values are durations in milliseconds, except trafficSecs, which
	 * holds the stored value that the log divides by 1000.
	 */
	long scheduleIntervalMs, nightEndMs, nightStartMs, nightStartHoldMs, nightEndHoldMs, peakStartMs, peakEndMs, peakRepeatMs, peakDelayMs, disableDelayMs, bluetoothReconnectDelay,
			bluetoothTimeoutMs, trafficIntervalMs, trafficSecs;
	private long scheduleRepeatMs;
	/**
	 * True when the stored data-enabled or data-disabled label list is non-empty. lastLabel takes
	 * the newest entry.
	 */
	boolean dataEnabledFlag, dataDisabledFlag, statusChanged;

	/**
	 * Keyguard timings in milliseconds, derived in loadSettings from option tables.
	 */
	int lockTimeoutMs, lockRangeMs, lockExtraMs, keyguardBaseMs;
	String lastLabel, statusPrefix = "";

	/**
	 * dataReady is set at the end of loadSettings and gates adding the MMS receiver action.
	 */
	private boolean ntPreferPrimary, dataReady;

	/**
	 * Created with the service but started only in onCreate. Its handler must exist before any
	 * message is posted.
	 */
	final ServiceController workerThread = new ServiceController(this);

	Location lastFix = null, currentLocation = null, bestLocation = null;
	/**
	 * Location state shared with the location and cell listeners built with this instance.
	 */
	LocationSample currentSample = null;
	boolean useAlternateFix, accuracyPending;
	int radioMode;
	long lastTimeMillis;
	/**
	 * Network mode codes chosen in onCreate from the probed phone type. lastMode is reloaded from
	 * Database on each settings load.
	 */
	int modeDataOn, modeDataOff, modeAltOn, lastMode;
	int retryCount = 0;
	boolean started = false, stopping = false;
	/**
	 * Each PendingIntent below is built with FLAG_UPDATE_CURRENT from a fixed action, so building
	 * the same action again gives a token that matches, and can cancel, an alarm set earlier.
	 */
	PendingIntent delayedDisableIntent, nightStartIntent, nightStopIntent, btCheckIntent, btStateIntent, ntTimeoutIntent, networkModeOverrideIntent, wifiOverrideIntent, wifiCheckIntent, wimaxOverrideIntent,
			wimaxAlarmIntent, wimaxCheckIntent, screenOffIntent, screenOffDelayIntent, mobileOverrideIntent, wifiAlarmIntent, batteryCheckIntent, brightnessIntent, serviceCheckIntent;
	/**
	 * The 21 reason names loaded in onCreate, in index order from 0 "disabled" to 20
	 * "initializing".
	 */
	String reasonLabels[];
	/**
	 * Broadcast after every full start or stop so the widgets refresh.
	 */
	Intent lockIntent, widgetIntent = new Intent("com.bravalia.juicedefender.action.WIDGET_UPDATE"), dataWidgetIntent = new Intent("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE"),
			ntWidgetIntent = new Intent("com.bravalia.juicedefender.action.NTMODEWIDGET_UPDATE");
	/**
	 * Six actions aligned by index with the title, text and icon arrays: 0 and 1 clear, 2 enable,
	 * 3 disable, 4 open the launcher, 5 open the quick box.
	 */
	PendingIntent[] notificationIntents;
	final int[] notificationTitles = { R.string.connectivityenabled, R.string.connectivitydisabled, R.string.enableconnectivity, R.string.disableconnectivity, R.string.openjd, R.string.quickbox };
	final int[] notificationTexts = { R.string.taptodisableconnectivity, R.string.taptoenableconnectivity, R.string.taptoenableconnectivity, R.string.taptodisableconnectivity, R.string.empty,
			R.string.empty };
	final int[] notificationIcons = { R.drawable.button_green, R.drawable.button_red, R.drawable.button_gray, R.drawable.button_gray, R.drawable.button_unselected, R.drawable.button_unselected };
	/**
	 * Six colours loaded in onCreate, aligned with stateLabels: nothing, off, on, on, off, error.
	 */
	int[] notificationColors;
	final int[] stepValues = { 8, 5, 10, 9, 12, 5, 6, 3 };
	/**
	 * Cancelled and dropped in onDestroy when set.
	 */
	LicenseVerifier licenseVerifier = null;
	NetworkStatsReader statsReader;

	/**
	 * The dimensions match the six control names in the static block and the 21 reason labels.
	 */
	final int[][] appStates = new int[6][21];
	/**
	 * One slot per control, six in all, matching appStates.
	 */
	final String[] networkReasons = new String[6];
	final int[] networkStates = new int[6];
	final int[] networkStateIndex = new int[6];

	/**
	 * The platform creates the service through this constructor. All setup that needs a Context is
	 * done in onCreate.
	 */
	public Service() {
		String[] networkNames = { "", "WiFi", "Wimax", "WCDMA", "LTE" };
	}

	// schedule targets: data, NT, 4G, WiFi, sync
	protected static final void resetScheduleTargets() {
		// Each value only counts when its control is on, because loadSettings ANDs it with
		// dataControl, ntControl, wimaxControl, wifiControl or syncControl.
		Database.putBoolean(1162632897, true);
		// Network-type switching is the only schedule target that starts off.
		Database.putBoolean(902363584, false);
		Database.putBoolean(-687059062, true);
		Database.putBoolean(1163206188, true);
		Database.putBoolean(1163102642, true);
	}

	// peak targets: data, NT, 4G, WiFi, sync
	protected static final void resetPeakTargets() {
		// Every peak target starts on.
		Database.putBoolean(-51259127, true);
		Database.putBoolean(-1711734264, true);
		Database.putBoolean(-992232494, true);
		Database.putBoolean(-50685836, true);
		Database.putBoolean(-50789382, true);
	}

	// screen targets: data, NT, 4G, WiFi, sync
	protected static final void resetScreenTargets() {
		// Data, NT, 4G and WiFi start on for the screen trigger.
		Database.putBoolean(-416900586, true);
		Database.putBoolean(-905858091, true);
		Database.putBoolean(-411608033, true);
		Database.putBoolean(-416327295, true);
		// The sync screen target starts on only if sync control is on and either the ping flag or
		// the key behind syncAutoSetting is set, so those keys must be written before this runs.
		Database.putBoolean(-416430841, Database.getBoolean(-620864442) && (Database.getBoolean(1817564813) || Database.getBoolean(1261407986)));
	}

	// app targets: data, NT, 4G, WiFi, sync
	protected static final void resetAppTargets() {
		Database.putBoolean(1185820956, true);
		Database.putBoolean(1711251803, true);
		Database.putBoolean(-1411056475, true);
		Database.putBoolean(1186394247, true);
		// Sync is the only app target that starts off.
		Database.putBoolean(1186290701, false);
	}

	/**
	 * Writes the factory value of every setting the engine reads. It reads back only the
	 * light-sensor probe and the CPU step table, so it can run before or after the
	 * profile-specific writes in applyProfile, which come later and override it.
	 */
	protected static void resetDefaults() {
		// Tablet mode off. The next key, which loadSettings reads into ntControl, is also off.
		Database.putBoolean(-1485253367, false);
		Database.putBoolean(-794460488, false);
		// disableDelayMs of 900000 ms, which is 15 minutes.
		Database.putInteger(-1587143134, Integer.valueOf(900000));

		// NT auto switch on, then prefer-primary, the 3G cell check and the 4G cell check.
		Database.putBoolean(-882161517, true);
		Database.putBoolean(1532986526, true);
		Database.putBoolean(1532986557, true);
		Database.putBoolean(1532986588, true);
		// The sync control key and the ping key behind syncOtherFlag. Either one turns syncControl
		// on.
		Database.putBoolean(-620864442, true);
		Database.putBoolean(1817564813, true);
		// An empty account list makes syncAccountsExist false.
		Database.saveSyncAccounts(new ArrayList());
		Database.putBoolean(1261407986, false);
		Database.putBoolean(1907607383, false);
		// All five keep flags (data, WiFi, 4G, NT, sync) start off.
		Database.putBoolean(-1721031173, false);
		Database.putBoolean(-1720457882, false);
		Database.putBoolean(-44901766, false);
		Database.putBoolean(-1396204220, false);
		Database.putBoolean(-1720561428, false);

		// Bluetooth control off, with a 300000 ms (five-minute) timeout and the charger option on.
		Database.putBoolean(1951030959, false);
		Database.putInteger(459288099, Integer.valueOf(5 * 60 * 1000));
		Database.putBoolean(-917615251, true);
		Database.putBoolean(-2144565361, false);
		// An empty device list leaves bluetoothReconnect false in loadSettings.
		Database.putStringArray(825458763, new String[0]);
		Database.putBoolean(-1840144704, false);
		// Indexes into Main.intervalOptions for the lock timeout, lock range and keyguard base.
		// loadSettings multiplies each looked-up value by 1000.
		Database.putInteger(-2023505651, Integer.valueOf(1));
		Database.putInteger(-2067105268, Integer.valueOf(4));
		Database.putInteger(-2067224128, Integer.valueOf(6));
		// Zero extra seconds. keyguardWake needs lockExtraMs below lockRangeMs, which zero meets
		// whenever the range is positive.
		Database.putInteger(1951399943, Integer.valueOf(0));
		Database.putBoolean(969435521, false);
		Database.putBoolean(-1323101744, false);
		// Indexes into Main.brightnessSteps for the offset, the scale step and the maximum.
		Database.putInteger(-767243167, Integer.valueOf(3));
		Database.putInteger(-767243177, Integer.valueOf(10));
		Database.putInteger(-767243405, Integer.valueOf(17));
		// Sensor-driven brightness mode 3 only when the probe found a light sensor, otherwise 0.
		Database.putInteger(-905948230, Integer.valueOf(Database.getBoolean(914196854) ? 3 : 0));
		// Temperature index 0 keeps colorTempEnabled false.
		Database.putInteger(1714760241, Integer.valueOf(0));
		Database.putBoolean(1884314777, false);
		// CPU frequency levels: lowest, middle and highest available step
		int[] cpuSteps = Database.getIntArray(508035155);
		// Needs at least three CPU steps. With fewer, the three index keys keep whatever they
		// held. With 5 steps, for example, the indexes become low 0, middle 2 and high 4.
		if (cpuSteps.length > 2) {
			Database.putInteger(-422051992, Integer.valueOf(0));
			Database.putInteger(-708343502, Integer.valueOf(cpuSteps.length / 2));
			Database.putInteger(1354144662, Integer.valueOf(cpuSteps.length - 1));
		}

		// Schedule target defaults, written inline at this point.
		resetScheduleTargets();

		// Indexes into Main.adaptiveDurations for the night start and end hold times.
		Database.putInteger(-1293776236, Integer.valueOf(3));
		Database.putInteger(865678221, Integer.valueOf(8));
		// Night options off: keep data, screen-lock auto off, legacy stop, silent and vibrate.
		Database.putBoolean(-794072214, false);
		Database.putBoolean(707543215, false);
		Database.putBoolean(1887734533, false);
		Database.putBoolean(-906918291, false);
		Database.putBoolean(308987479, false);
		// Peak trigger off. Its window is stored in half hours, so 20 to 30 means 10:00 to 15:00.
		Database.putBoolean(-1104989822, false);
		Database.putInteger(-1574631709, Integer.valueOf(20));
		Database.putInteger(-694388836, Integer.valueOf(30));
		// Peak repeat of 300000 ms (five minutes) and a peak delay of 30 s.
		Database.putInteger(-476668067, Integer.valueOf((5 * 60) * 1000));
		Database.putInteger(765816691, Integer.valueOf((30) * 1000));
		resetPeakTargets();
		// Separate weekend settings off. The seven day keys follow in the order Monday to Friday,
		// then Saturday and Sunday.
		Database.putBoolean(-2018125645, false);
		// weekend days: Monday to Friday off, Saturday and Sunday on
		Database.putBoolean(113016190, false);
		Database.putBoolean(113023094, false);
		Database.putBoolean(113025480, false);
		Database.putBoolean(113022707, false);
		Database.putBoolean(113009551, false);
		Database.putBoolean(113021528, true);
		Database.putBoolean(113022142, true);
		// Weekend schedule off. Its repeat and interval follow.
		Database.putBoolean(433384508, false);
		Database.putInteger(432313239, Integer.valueOf(60 * 60 * 1000)); // 1h
		Database.putInteger(1210780665, Integer.valueOf(2 * 60 * 1000)); // 2m
		// Weekend night off, 4 to 16 half hours, which is 02:00 to 08:00.
		Database.putBoolean(-1352784393, false);
		Database.putInteger(789353624, Integer.valueOf(4));
		Database.putInteger(403041937, Integer.valueOf(16));
		// Weekend peak off, 24 to 32 half hours, which is 12:00 to 16:00.
		Database.putBoolean(-1507756556, false);
		Database.putInteger(963493845, Integer.valueOf(24));
		Database.putInteger(-1102920434, Integer.valueOf(32));
		Database.putInteger(-988442801, Integer.valueOf(30 * 60 * 1000)); // 30m
		Database.putInteger(1164949825, Integer.valueOf(1 * 60 * 1000)); // 1m
		// Battery trigger on with a 15 percent threshold.
		Database.putBoolean(-342006636, true);
		Database.putInteger(1130280190, Integer.valueOf(15));
		// AC charging is a trigger, USB is not, and the extra charger flag that chargerPower needs
		// is off.
		Database.putBoolean(560506465, true);
		Database.putBoolean(1745930235, false);
		Database.putBoolean(-2043614039, false);
		// Screen trigger on, with ignore-on-low-battery off.
		Database.putBoolean(-1892632235, true);
		Database.putBoolean(204191638, false);
		// Must run after the sync keys above are written, because the sync screen target is
		// derived from them.
		resetScreenTargets();
		// Traffic check on, with a 15000 ms interval, a 10 KB limit and 15000 for trafficSecs.
		Database.putBoolean(-1111514460, true);
		Database.putInteger(-1168983614, Integer.valueOf(15 * 1000));
		Database.putInteger(367636238, Integer.valueOf(10));
		Database.putInteger(856643717, Integer.valueOf(15 * 1000));
		// App target defaults.
		resetAppTargets();
		// 4G location training and network-type training start off, along with their in-progress
		// flags.
		Database.putBoolean(1984913689, false);
		Database.putBoolean(167992800, false);
		Database.putBoolean(-1447047901, false);
		Database.putBoolean(-237812630, false);
	}

	/**
	 * Forces licence limits on top of whatever a profile or the user set. It is called last by
	 * applyProfile and checkEnvironment so its values win.
	 */
	protected static final void applyLegacyProfile() {
		// Levels 1 and 2 lose brightness, keyguard, CPU, Bluetooth, NT, network training, 4G
		// location training and all night, peak and weekend features.
		if (App.level <= 2) {
			Database.putBoolean(-1323101744, false);
			Database.putBoolean(-1840144704, false);
			Database.putBoolean(1884314777, false);
			Database.putBoolean(1951030959, false);
			Database.putBoolean(-794460488, false);
			Database.putBoolean(-1447047901, false);
			Database.putBoolean(1984913689, false);
			// Night hold indexes are reset to 0 and 10 rather than the defaults of 3 and 8.
			Database.putInteger(-1293776236, Integer.valueOf(0));
			Database.putInteger(865678221, Integer.valueOf(10));
			Database.putBoolean(-794072214, false);
			Database.putBoolean(-906918291, false);
			Database.putBoolean(1887734533, false);
			Database.putBoolean(707543215, false);
			Database.putBoolean(-1104989822, false);
			Database.putBoolean(-2018125645, false);
			Database.putBoolean(433384508, false);
			Database.putBoolean(-1352784393, false);
			Database.putBoolean(-1507756556, false);
		}
		// Level 1 only. WiFi control is turned off when the probe found a phone type, so devices
		// with phone type 0 keep it.
		if (App.level == 1) {
			if (Database.getInt(-1028037208) != 0) {
				Database.putBoolean(-1222792564, false);
			}
			Database.putBoolean(-1751917527, false);
			// Clamps the schedule repeat into 15 to 30 minutes. A stored 10 minutes becomes
			// 900000, 60 minutes becomes 1800000, and 20 minutes is left as is.
			if (Database.getInt(-234689371) < 15 * 60 * 1000) {
				Database.putInteger(-234689371, Integer.valueOf(15 * 60 * 1000));
			} else if (Database.getInt(-234689371) > 30 * 60 * 1000) {
				Database.putInteger(-234689371, Integer.valueOf(30 * 60 * 1000));
			}
			// Battery threshold fixed at 15, with app loading and WiFi location training off.
			Database.putInteger(1130280190, Integer.valueOf(15));
			Database.putBoolean(1928363151, false);
			Database.putBoolean(888391148, false);
		}
	}

	// profiles: 1 default, 2 extreme, 3 aggressive, 4 custom
	protected static void applyProfile() {
		// Read before resetDefaults overwrites it, so the aggressive profile can put the user's
		// threshold back.
		int value = Database.getInt(-309425751);
		int previousBatteryLimit = Database.getInt(1130280190);
		// Custom and any unknown profile only set the custom-profile key and leave the other
		// settings as they are.
		if (value != 1 && value != 3 && value != 2) {
			Database.putBoolean(1338512366, true);
		} else {
			// Built-in profiles start from the factory values and then apply the common changes
			// below.
			resetDefaults();
			resetDefaults();

			// Data control is on only if the probe found a data method above 0.
			Database.putBoolean(-460486569, Database.getInt(1443207723) > 0);
			// WiFi control is on for level 2 and above, or for devices with phone type 0.
			Database.putBoolean(-1222792564, (App.level >= 2) || (Database.getInt(-1028037208) == 0));
			Database.putBoolean(1182979108, true);
			Database.putBoolean(1055032588, false);
			Database.putBoolean(888391148, false);
			// 4G control follows the probe's WiMAX detection.
			Database.putBoolean(-1987107538, Database.getBoolean(1967672495));
			Database.putBoolean(949104070, true);
			// A 900000 ms (15-minute) repeat with a 30000 ms interval.
			Database.putInteger(-234689371, Integer.valueOf(900000));
			Database.putInteger(357980459, Integer.valueOf(30000));
			Database.putBoolean(-1672335158, true);
			// Night trigger on for level 2 and above, 4 to 12 half hours, which is 02:00 to 06:00.
			Database.putBoolean(-1751917527, (App.level >= 2));
			Database.putInteger(-583127222, Integer.valueOf(4));
			Database.putInteger(182619587, Integer.valueOf(12));
			Database.putBoolean(1928363151, false);
			Database.putBoolean(1338512366, false);
			// Notification mode 2 (custom layout) is turned into 1. Other modes are kept.
			if (Database.getInt(595233003) == 2)
				Database.putInteger(595233003, Integer.valueOf(1));
			Database.putBoolean(640507320, false);
			// Marks every built-in profile other than default as non-default.
			Database.putBoolean(1993035955, value != 1);
		}
		// Aggressive profile: WiFi link and ignore-on-low on, the earlier battery threshold
		// restored, a 30-minute schedule with 60 s intervals, and a traffic check every 5 s at 1
		// KB.
		if (value == 3) {
			Database.putBoolean(1055032588, true);
			Database.putBoolean(204191638, true);
			Database.putBoolean(-342006636, true);
			Database.putInteger(1130280190, Integer.valueOf(previousBatteryLimit));
			Database.putInteger(-234689371, Integer.valueOf(1800000));
			Database.putInteger(357980459, Integer.valueOf(60 * 1000));
			Database.putBoolean(-1111514460, true);
			Database.putInteger(-1168983614, Integer.valueOf(5000));
			Database.putInteger(367636238, Integer.valueOf(1));
			Database.putBoolean(1928363151, true);
		}
		// Extreme profile: the screen, battery, schedule, night, peak and weekend triggers are
		// off, while WiFi location training, 4G auto, app loading and both sync keys are on.
		if (value == 2) {
			Database.putBoolean(1055032588, true);
			Database.putBoolean(-1892632235, false);
			Database.putBoolean(-342006636, false);
			Database.putBoolean(-1672335158, false);
			Database.putBoolean(-1751917527, false);
			Database.putBoolean(-1104989822, false);
			Database.putBoolean(-2018125645, false);
			Database.putBoolean(888391148, true);
			Database.putBoolean(-1111514460, true);
			Database.putInteger(-1168983614, Integer.valueOf(5000));
			Database.putInteger(367636238, Integer.valueOf(1));
			Database.putBoolean(1928363151, true);
			Database.putBoolean(505396873, true);
			Database.putBoolean(-620864442, true);
			Database.putBoolean(1817564813, true);
		}
		// Licence limits applied last so they override the profile values.
		applyLegacyProfile();
	}

	// probes the device once for each setup version and writes the capability keys the settings and the engine read;
	// CPU control follows the root access (which sets the frequencies) that the user grants or loses later;
	// then turns off what the licence level (just checked by Main) does not include
	protected static void checkEnvironment() {
		// 25 is the mark probeEnvironment writes as its final step, so a probe that throws before
		// then runs again on the next check.
		if (Database.getInt(789482427) != 25) {
			probeEnvironment();
		}
		// When the two flags disagree, CPU support is cleared first, and AospSetup.reload is
		// called only if the first flag is set. So losing that flag leaves CPU control off.
		if (Database.getBoolean(372922283) != Database.getBoolean(523657946)) {
			Database.putBoolean(523657946, false);
			if (Database.getBoolean(372922283)) {
				AospSetup.reload();
			}
		}
		applyLegacyProfile();
	}

	private static void probeEnvironment() {
		App app = Database.getApp();
		boolean mobile = DeviceUtil.hasMobileInterfaces(app);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(TELEPHONY_SERVICE);
		// phone type: 1 GSM, 2 CDMA, 4 data only (the handler finds out which once connected)
		int phoneType = telephony.getPhoneType();
		// For example, a tablet with mobile interfaces but no phone radio gets 4, and a WiFi-only
		// device gets 0.
		Database.putInteger(-1028037208, phoneType == TelephonyManager.PHONE_TYPE_GSM ? 1 : phoneType == TelephonyManager.PHONE_TYPE_CDMA ? 2 : mobile ? 4 : 0);
		// mobile data method: 2 the data setting, 1 the phone service, 3 the APN table, 0 none
		int dataMethod = 0;
		if (mobile) {
			// Tried in order of preference. getMethod sees only public methods, and any lookup
			// failure falls through to the next method.
			if (hasMethod("android.net.ConnectivityManager", "setMobileDataEnabled", boolean.class)) {
				dataMethod = 2;
			} else if (hasMethod("com.android.internal.telephony.ITelephony", "disableDataConnectivity")) {
				dataMethod = 1;
			} else {
				// Only the existence of the APN provider matters, so the cursor is closed at once.
				// A null cursor leaves the method at 0.
				Cursor apns = app.getContentResolver().query(Uri.parse("content://telephony/carriers"), null, null, null, null);
				if (apns != null) {
					apns.close();
					dataMethod = 3;
				}
			}
		}
		Database.putInteger(1443207723, Integer.valueOf(dataMethod));
		Database.putBoolean(1967672495, DeviceUtil.hasWimax(app));
		// Reads the network type at probe time, so LTE is recorded only if the device is on LTE at
		// that moment.
		Database.putBoolean(2121030085, telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE);
		Database.putBoolean(914196854, ((SensorManager) app.getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_LIGHT) != null);
		// brightness control draws a system overlay over the screen
		boolean overlay = true;
		// Adds and removes a throwaway overlay view. If the system refuses the window type, a
		// RuntimeException is thrown and overlay support is recorded as false.
		try {
			WindowManager windows = (WindowManager) app.getSystemService(WINDOW_SERVICE);
			View view = new View(app);
			windows.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT));
			windows.removeView(view);
		} catch (RuntimeException e) {
			overlay = false;
		}
		Database.putBoolean(1423112657, overlay);
		// AOSP helper: no phone is known to work with it (20), keeping the installed mark (100) that AospSetup adds
		Database.putInteger(1558608648, Integer.valueOf(Database.getInt(1558608648) / 100 * 100 + 20));
		Database.logInfo("JuiceDefender.Service", "Environment: data method " + dataMethod);
		Database.putInteger(789482427, Integer.valueOf(25));
	}

	/**
	 * Any exception, including an unknown class, gives false. Inherited public methods count as
	 * present.
	 */
	private static boolean hasMethod(String className, String name, Class<?>... parameters) {
		try {
			Class.forName(className).getMethod(name, parameters);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Nothing is set up unless App.enabled. In that case the system service fields stay null and
	 * later callbacks skip their work through the same gate.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (App.enabled) {
			lastTimeMillis = System.currentTimeMillis();
			// Sends usage events at most once a day. The timestamp is stored only after a
			// successful send, so a failed send is retried on the next create.
			if (Database.getLong(2032634997) + 24 * 60 * 60 * 1000L < lastTimeMillis) {
				Analytics analytic = new Analytics(this);
				if (Analytics.isReady()) {
					Analytics.addEvent("track/active/" + App.level);

					if (Database.getBoolean(2129613866))
						Analytics.addEvent("notrack");

					if (new AnalyticsUpload(analytic).send()) {
						Database.putLong(2032634997, Long.valueOf(lastTimeMillis));
					}
				}
				Analytics.finish();
			}
			// The worker runs at minimum priority. onCreate polls every 500 ms until its handler
			// exists, so nothing can post to the worker before its looper is ready.
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();
			SystemClock.sleep(500);
			while (workerThread.handler == null) {
				Database.logWarning("JuiceDefender.Service", "Thread not ready yet!");
				SystemClock.sleep(500);
			}
			// The order must match the reason indexes used elsewhere, 0 to 20. The appStates width
			// of 21 depends on it.
			reasonLabels = new String[] { getString(R.string.disabled), getString(R.string.juicedefender), getString(R.string.schedule), getString(R.string.night), getString(R.string.battery),
					getString(R.string.peak), getString(R.string.screen), getString(R.string.apps), getString(R.string.disabling), getString(R.string.traffic), getString(R.string.autodisable),
					getString(R.string.thirdparty), getString(R.string.temporary), getString(R.string.waitwifi), getString(R.string.wifi), getString(R.string.location), getString(R.string.airplane),
					getString(R.string.forced), getString(R.string.user), getString(R.string.error), getString(R.string.initializing) };
			try {
				getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			} catch (NoSuchMethodException nne) {
				getMobileDataEnabledMethod = null;
			}
			try {
				setRadioMethod = ConnectivityManager.class.getMethod("setRadio", int.class, boolean.class);
			} catch (NoSuchMethodException e) {
				Database.logInfo("JuiceDefender.Service", "Radio control unavailable");
			}
			// The key is set to true only at the end of onDestroy, so finding false here means the
			// previous instance never got there. It is cleared for the current run.
			if (!Database.getBoolean(1962632095)) {
				Database.logWarning("JuiceDefender.Service", "JuiceDefender wasn't shut down properly!");
			}
			Database.putBoolean(1962632095, false);
			// Phone type 2 selects the alternate codes 5, 4 and 8. Every other type uses 1, 0 and
			// 9.
			boolean altMode = Database.getInt(-1028037208) == 2;
			modeDataOn = altMode ? 5 : 1;
			modeDataOff = altMode ? 4 : 0;
			modeAltOn = altMode ? 8 : 9;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			contentResolver = getContentResolver();
			statsReader = new NetworkStatsReader();
			// Starts this service with SERVICE_CHECK. FLAG_UPDATE_CURRENT returns the same token
			// each time, so the cancel calls in onLowMemory, onDestroy and the disabled path match
			// the alarm set earlier.
			serviceCheckIntent = PendingIntent.getService(this, 0, new Intent(this, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
			serviceChecked = false;
			shuttingDown = false;

			Resources resources = getResources();
			// Colours follow stateLabels order, so a state index picks both its suffix and its
			// colour.
			notificationColors = new int[] { resources.getColor(R.color.notification_nothing), resources.getColor(R.color.notification_off), resources.getColor(R.color.notification_on),
					resources.getColor(R.color.notification_on), resources.getColor(R.color.notification_off), resources.getColor(R.color.notification_error) };
		}

	}


	/**
	 * Rebuilds every setting field from Database. The order matters because later flags are ANDed
	 * with earlier ones, and it needs alarmManager from onCreate for the weekend alarm. Besides
	 * the fields, it saves the current sync state, loads the app lists, sets the weekend change
	 * alarm and clears expired training flags.
	 */
	private void loadSettings() {
		// The master switch counts only when the setup mark is current.
		enabled = Database.getBoolean(1836207775) && Database.getInt(789482427) == 25;
		notificationMode = Database.getInt(595233003);
		transparentIcon = notificationMode != 0 && Database.getBoolean(631621611);
		customProfile = Database.getBoolean(1338512366);
		nonDefaultProfile = Database.getBoolean(1993035955);
		this.experimentalMode = Database.getBoolean(640507320);
		dataMethod = Database.getInt(1443207723);
		// NT needs both the installed mark (100 or more) and the companion system package on the
		// device. A missing package overrides the mark.
		ntAvailable = Database.getInt(1558608648) >= 100;
		try {
			getPackageManager().getPackageInfo("com.bravalia.juicedefender.system", 0);
		} catch (PackageManager.NameNotFoundException e) {
			ntAvailable = false;
		}
		System.currentTimeMillis();
		lteEnabled = ntAvailable && Database.getBoolean(2121030085);
		dataOnly = Database.getInt(-1028037208) == 4;
		wimaxEnabled = Database.getBoolean(1967672495);
		if (wimaxEnabled) {
			wimaxEnabled = DeviceUtil.hasWimax(this);
		}
		// Data control needs a probed method above 0, and both tablet modes depend on it.
		dataControl = Database.getBoolean(-460486569) && dataMethod > 0;
		disableDataOnWifi = dataControl && Database.getBoolean(1147625202);
		tabletMode = dataControl && Database.getBoolean(-1485253367);
		// Tablet data is chosen when setRadio is missing or its own key is set, which makes
		// dataMethod 5, while plain tablet mode makes it 4.
		tabletData = tabletMode && (setRadioMethod == null || Database.getBoolean(-1316501200));
		if (tabletData) {
			dataMethod = 5;
		} else if (tabletMode) {
			dataMethod = 4;
		}
		// Methods 1 and 2 act on mobile interfaces, so without them data control is set to method
		// 0.
		if ((dataMethod == 1 || dataMethod == 2) && !DeviceUtil.hasMobileInterfaces(this) && !DeviceUtil.hasMobileInterfaces(this)) {
			Database.logError("JuiceDefender.Service", "Cannot find interfaces! Mobile data control won'\t work!");
			dataMethod = 0;
		}
		autoFix = Database.getBoolean(502798620) && dataControl && !tabletMode;
		wifiControl = Database.getBoolean(-1222792564);
		// One link switch feeds the WiFi-to-data, WiFi-to-4G and WiFi-to-NT links, and each also
		// needs WiFi control.
		boolean wifiLink = Database.getBoolean(1055032588);
		wifiDataLink = dataControl && wifiControl && wifiLink;
		wifiAutoTrain = wifiControl && Database.getBoolean(1182979108);
		wifiForced = wifiControl && Database.getBoolean(-955771934);
		wimaxControl = wimaxEnabled && Database.getBoolean(-1987107538);
		wimaxDataCheck = wimaxControl && Database.getBoolean(949104070);
		wimaxAuto = wimaxControl && Database.getBoolean(505396873);
		wimaxWifiLink = wimaxControl && wifiControl && wifiLink;
		ntControl = ntAvailable && Database.getBoolean(-794460488);
		ntToData = ntControl && Database.getBoolean(-2036633573);
		ntWifiLink = ntControl && wifiControl && wifiLink;
		ntAutoSwitch = ntAvailable && Database.getBoolean(-882161517);
		disableDelayMs = Database.getInt(-1587143134);
		ntPreferPrimary = Database.getBoolean(1532986526);
		cellCheck3g = Database.getBoolean(1532986557);
		cellCheck4g = Database.getBoolean(1532986588);
		// Primary is the data-on mode when preferring primary, otherwise data off. Secondary is
		// the alternate mode only with LTE and the 4G check, otherwise data off.
		primaryNetworkMode = ntPreferPrimary ? modeDataOn : modeDataOff;
		secondaryNetworkMode = cellCheck4g && lteEnabled ? modeAltOn : modeDataOff;
		syncOtherFlag = Database.getBoolean(1817564813);
		syncControl = Database.getBoolean(-620864442) || syncOtherFlag;
		if (syncControl) {
			// The current sync state is saved before anything changes it, so it can be restored
			// later.
			workerThread.saveSyncState();
		}
		syncAccountsExist = syncControl && Database.getSyncAccounts().size() > 0;
		// Used only when NT is available, sync control comes from its own key, and the ping flag
		// is off.
		syncAutoSetting = ntAvailable && Database.getBoolean(1261407986) && syncControl && !syncOtherFlag;
		keepData = Database.getBoolean(-1721031173);
		keepWifi = Database.getBoolean(-1720457882);
		keepWimax = Database.getBoolean(-44901766);
		keepNt = Database.getBoolean(-1396204220);
		keepSync = Database.getBoolean(-1720561428);
		bluetoothControl = Database.getBoolean(1951030959);
		btHeadsetEnabled = Database.getBoolean(-2144565361) && bluetoothControl;
		// Active only when headset support is enabled and the stored in-use flag is set.
		btHeadsetActive = btHeadsetEnabled && Database.getBoolean(1876176961) && bluetoothControl;
		btCallDelayCount = 5;
		bluetoothCharger = Database.getBoolean(-917615251) && bluetoothControl;
		bluetoothTimeoutMs = Database.getInt(459288099);
		// 15 s by default. With reconnect available it grows with the device count: two devices
		// give 5000 + 8000 × 3 = 29000 ms.
		bluetoothReconnectDelay = 15000L;
		btDevices = Database.getStringArray(825458763);
		bluetoothReconnect = bluetoothControl && btDevices.length > 0;
		if (bluetoothReconnect) {
			bluetoothReconnect = DeviceUtil.canReconnectBluetooth(this);
			if (!bluetoothReconnect) {
				Database.logWarning("JuiceDefender.Service", "Bluetooth force reconnect not available");
			} else {
				bluetoothReconnectDelay = 5000L + 8000L * (btDevices.length + 1);
			}
		}
		cpuSupported = Database.getBoolean(523657946);
		cpuFreqControl = cpuSupported && Database.getBoolean(1884314777);
		// The three stored indexes must lie inside the step table, or the lookup throws
		// ArrayIndexOutOfBoundsException. resetDefaults writes them only when the table has at
		// least three steps.
		if (cpuFreqControl) {
			int[] cpuSteps = Database.getIntArray(508035155);
			cpuFreqHigh = cpuSteps[Database.getInt(1354144662)];
			cpuFreqMid = cpuSteps[Database.getInt(-708343502)];
			cpuFreqLow = cpuSteps[Database.getInt(-422051992)];
		}
		pluginDataControl = ntAvailable && Database.getBoolean(1907607383);
		// Brightness control needs the overlay probe to have passed and the user switch to be on.
		brightnessControl = Database.getBoolean(1423112657) && Database.getBoolean(-1323101744);
		dimmer = brightnessControl && Database.getBoolean(617177059);
		filterOn = brightnessControl && dimmer && Database.getBoolean(674412297);
		// the filter replaces the dimmer
		dimmer = !filterOn & dimmer;
		brightnessOffset = Main.brightnessSteps[Database.getInt(-767243167)];
		brightnessAdjust = brightnessOffset;
		brightnessMax = Main.brightnessSteps[Database.getInt(-767243405)];
		// With a step value s, scale = (0.5 − s/100) × 4 + 1. s = 25 gives 2.0, s = 50 gives 1.0,
		// and s = 75 gives 0.0, which the next step maps to 0.5.
		brightnessScale = (0.5 - Main.brightnessSteps[Database.getInt(-767243177)] * 0.01) * 4.0 + 1.0;
		if (brightnessScale < 1.0) {
			brightnessScale = brightnessScale * 0.5 + 0.5;
		}
		// A stored 0 means unset and falls back to 15 samples.
		sensorSamples = Database.getInt(525003825);
		if (sensorSamples == 0) {
			sensorSamples = 15;
		}
		brightnessMode = Database.getInt(-905948230);
		// Without a light sensor, only the manual mode 0 is possible.
		if (!Database.getBoolean(914196854)) {
			brightnessMode = 0;
		}
		// The stored brightness seeds all three of the worker's smoothing values, so smoothing
		// resumes from the last level instead of from zero.
		workerThread.smoothedBrightnessA = Database.getInt(-196991954);
		workerThread.smoothedBrightness = workerThread.smoothedBrightnessA;
		workerThread.smoothedTarget = workerThread.smoothedBrightnessA;
		int tempIndex = Database.getInt(1714760241);
		colorTempEnabled = brightnessControl && tempIndex > 0;
		tempStep = Main.temperatureSteps[tempIndex];
		keyguardEnabled = Database.getBoolean(-1840144704);
		// Option values are in seconds. With hypothetical options of 15 and 60, the timeout is
		// 15000 and the range is 60000 − 15000 + 2000 = 47000, which the startup log shows as
		// 15s/62s.
		lockTimeoutMs = Main.intervalOptions[Database.getInt(-2023505651)] * 1000;
		lockRangeMs = Main.intervalOptions[Database.getInt(-2067105268)] * 1000 - lockTimeoutMs + 2000;
		lockExtraMs = Database.getInt(1951399943) * 1000;
		keyguardWake = keyguardEnabled && Database.getBoolean(1450549467) && lockExtraMs < lockRangeMs;
		ssidCheck = keyguardEnabled && Database.getBoolean(969435521);
		statusPrefix = Database.getString(127547502);
		// Built like lockRangeMs, but with a 3000 ms margin.
		keyguardBaseMs = Main.intervalOptions[Database.getInt(-2067224128)] * 1000 - lockTimeoutMs + 3000;
		scheduleEnabled = Database.getBoolean(-1672335158);
		scheduleRepeatMs = Database.getInt(-234689371);
		scheduleIntervalMs = Database.getInt(357980459);
		scheduleData = dataControl && Database.getBoolean(1162632897);
		scheduleWifi = wifiControl && Database.getBoolean(1163206188);
		scheduleWimax = wimaxControl && Database.getBoolean(-687059062);
		scheduleNt = ntControl && Database.getBoolean(902363584);
		scheduleSync = syncControl && Database.getBoolean(1163102642);
		// night and peak times are stored in half hours
		nightStartMs = Database.getInt(-583127222) * 30 * 60000;
		nightEndMs = Database.getInt(182619587) * 30 * 60000;
		nightEnabled = Database.getBoolean(-1751917527);
		// The deprecated Date setters work in local time. midnight is today's local midnight, and
		// day is 0 for Sunday.
		Date date = new Date();
		long now = date.getTime();
		int day = date.getDay();
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		long midnight = date.getTime();
		// Turns the offsets into the next window that has not ended yet. Start 22:00 and end
		// 06:00: the end is before the start, so the start moves back to yesterday 22:00. If it is
		// now 08:00, both move forward to tonight 22:00 and tomorrow 06:00.
		if (nightEnabled) {
			nightStartMs += midnight;
			nightEndMs += midnight;
			if (nightEndMs < nightStartMs) {
				nightStartMs -= 86400000L;
			}
			if (nightEndMs < now) {
				nightStartMs += 86400000L;
				nightEndMs += 86400000L;
			}
		}
		// Hold durations are 0 whenever night is off.
		nightStartHoldMs = !nightEnabled ? 0L : Main.adaptiveDurations[Database.getInt(-1293776236)];
		nightEndHoldMs = !nightEnabled ? 0L : Main.adaptiveDurations[Database.getInt(865678221)];
		nightSilent = nightEnabled && Database.getBoolean(-906918291);
		nightVibrate = nightEnabled && nightSilent && Database.getBoolean(308987479);
		nightKeepData = nightEnabled && Database.getBoolean(-794072214) && !tabletData;
		// Both options exist only before Gingerbread and need night on.
		screenLockAutoOff = !hasGingerbread && nightEnabled && Database.getBoolean(707543215);
		nightLegacyStop = !hasGingerbread && nightEnabled && Database.getBoolean(1887734533);
		peakStartMs = Database.getInt(-1574631709) * 30 * 60000;
		peakEndMs = Database.getInt(-694388836) * 30 * 60000;
		peakRepeatMs = Database.getInt(-476668067);
		peakDelayMs = Database.getInt(765816691);
		peakEnabled = Database.getBoolean(-1104989822);
		// Same window logic as night. Equal start and end give an empty window, which the alarm
		// methods skip.
		if (peakEnabled) {
			peakStartMs += midnight;
			peakEndMs += midnight;
			if (peakEndMs < peakStartMs) {
				peakStartMs -= 86400000L;
			}
			if (peakEndMs < now) {
				peakStartMs += 86400000L;
				peakEndMs += 86400000L;
			}
		}
		peakData = dataControl && Database.getBoolean(-51259127);
		peakWifi = wifiControl && Database.getBoolean(-50685836);
		peakWimax = wimaxControl && Database.getBoolean(-992232494);
		peakNt = ntControl && Database.getBoolean(-1711734264);
		peakSync = syncControl && Database.getBoolean(-50789382);
		// On weekend days, the schedule, night and peak settings are replaced by the weekend set
		// before the windows are computed.
		if (Database.getBoolean(-2018125645)) {
			// weekend days indexed like Date.getDay(), Sunday first
			boolean[] weekendDays = { Database.getBoolean(113022142), Database.getBoolean(113016190), Database.getBoolean(113023094), Database.getBoolean(113025480),
					Database.getBoolean(113022707), Database.getBoolean(113009551), Database.getBoolean(113021528) };
			boolean weekendToday = weekendDays[day];
			if (weekendToday) {
				scheduleEnabled = Database.getBoolean(433384508);
				scheduleRepeatMs = Database.getInt(432313239);
				scheduleIntervalMs = Database.getInt(1210780665);
				nightStartMs = Database.getInt(789353624) * 30 * 60000;
				nightEndMs = Database.getInt(403041937) * 30 * 60000;
				nightEnabled = Database.getBoolean(-1352784393);
				if (nightEnabled) {
					nightStartMs += midnight;
					nightEndMs += midnight;
					if (nightEndMs < nightStartMs) {
						nightStartMs -= 86400000L;
					}
					if (nightEndMs < now) {
						nightStartMs += 86400000L;
						nightEndMs += 86400000L;
					}
				}
				nightStartHoldMs = !nightEnabled ? 0L : Main.adaptiveDurations[Database.getInt(-1293776236)];
				nightEndHoldMs = !nightEnabled ? 0L : Main.adaptiveDurations[Database.getInt(865678221)];
				nightSilent = nightEnabled && Database.getBoolean(-906918291);
				nightVibrate = nightEnabled && nightSilent && Database.getBoolean(308987479);
				nightKeepData = nightEnabled && Database.getBoolean(-794072214) && !tabletData;
				screenLockAutoOff = !hasGingerbread && nightEnabled && Database.getBoolean(707543215);
				nightLegacyStop = !hasGingerbread && nightEnabled && Database.getBoolean(1887734533);
				peakStartMs = Database.getInt(963493845) * 30 * 60000;
				peakEndMs = Database.getInt(-1102920434) * 30 * 60000;
				peakRepeatMs = Database.getInt(-988442801);
				peakDelayMs = Database.getInt(1164949825);
				peakEnabled = Database.getBoolean(-1507756556);
				if (peakEnabled) {
					peakStartMs += midnight;
					peakEndMs += midnight;
					if (peakEndMs < peakStartMs) {
						peakStartMs -= 86400000L;
					}
					if (peakEndMs < now) {
						peakStartMs += 86400000L;
						peakEndMs += 86400000L;
					}
				}
			}
			// find the next day whose weekend state differs from today
			int changeDay = day;
			for (int d = day; d < day + 7; d++) {
				if (weekendDays[d % 7] != weekendToday) {
					changeDay = d % 7;
					break;
				}
			}
			changeDay += 7;
			// Friday (5) with Saturday as the first weekend day: changeDay 6 + 7 = 13, and (13 −
			// 5) % 7 = 1, so the change is at midnight tomorrow.
			int daysAhead = (changeDay - day) % 7;
			int daysUntilChange = daysAhead == 0 ? 7 : daysAhead;
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			long changeTime = date.getTime() + 86400000L * daysUntilChange;
			// A non-waking RTC alarm that restarts the service with SERVICE_WEEKEND, which reloads
			// the settings for the new kind of day. Building the same intent again replaces the
			// alarm from the last load.
			alarmManager.set(AlarmManager.RTC, changeTime, PendingIntent.getService(getApplicationContext(), 0,
					new Intent(getApplicationContext(), Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_WEEKEND"), PendingIntent.FLAG_UPDATE_CURRENT));
			Database.logInfo("JuiceDefender.Service", "Next weekend schedule change in " + DateUtils.formatElapsedTime((changeTime - now) / 1000L));
		}
		wifiLocationTraining = Database.getBoolean(888391148) && wifiControl;
		wimaxLocationTraining = Database.getBoolean(1984913689) && wimaxControl;
		// Training continues only while its stored deadline lies in the future. Otherwise the
		// in-progress flag is cleared so an expired session does not resume.
		wimaxTraining = wimaxLocationTraining && Database.getBoolean(167992800) && Database.getLong(1036705531) > now;
		if (!wimaxTraining) {
			Database.putBoolean(167992800, false);
		}
		networkTrainingEnabled = ntControl && Database.getBoolean(-1447047901);
		networkTraining = networkTrainingEnabled && Database.getBoolean(-237812630) && Database.getLong(2020078641) > now;
		if (!networkTraining) {
			Database.putBoolean(-237812630, false);
		}
		batteryCheck = Database.getBoolean(-342006636);
		batteryThreshold = Database.getInt(1130280190);
		acPower = Database.getBoolean(560506465);
		usbPower = Database.getBoolean(1745930235);
		// The charger flag counts only when AC or USB is itself a trigger.
		chargerPower = (acPower || usbPower) && Database.getBoolean(-2043614039);
		trafficEnabled = Database.getBoolean(-1111514460);
		trafficIntervalMs = Database.getInt(-1168983614);
		trafficKb = Database.getInt(367636238);
		trafficSecs = Database.getInt(856643717);
		screenOffEnabled = Database.getBoolean(-1892632235);
		unlockOnScreen = screenOffEnabled && Database.getBoolean(-1404336376);
		// Ignore-on-low needs both the screen and battery triggers.
		ignoreOnLow = screenOffEnabled && batteryCheck && Database.getBoolean(204191638);
		screenDataOff = dataControl && Database.getBoolean(-416900586);
		screenWifiOff = wifiControl && Database.getBoolean(-416327295);
		wimaxScreenOff = wimaxControl && Database.getBoolean(-411608033);
		ntScreenOff = ntControl && Database.getBoolean(-905858091);
		lockOffSync = syncControl && Database.getBoolean(-416430841);
		loadAppsEnabled = Database.getBoolean(1928363151);
		// When app loading is off, the apps fields are not assigned here and keep their earlier
		// values.
		if (loadAppsEnabled) {
			appsData = dataControl && Database.getBoolean(1185820956);
			appsWifi = wifiControl && Database.getBoolean(1186394247);
			appsNt = ntControl && Database.getBoolean(1711251803);
			appsWimax = wimaxControl && Database.getBoolean(-1411056475);
			appsSync = syncControl && Database.getBoolean(1186290701);
		}
		// App lists are needed both for the apps trigger and when sync accounts exist.
		if (loadAppsEnabled || syncAccountsExist) {
			workerThread.loadAppLists();
		}
		dataReady = true;
		String[] dataDisabledList = Database.getStringArray(1543591513);
		String[] dataEnabledList = Database.getStringArray(-1702478442);
		dataEnabledFlag = dataEnabledList.length > 0;
		dataDisabledFlag = dataDisabledList.length > 0;
		// The disabled list is checked second, so its last entry wins when both lists have
		// entries.
		if (dataEnabledFlag) {
			lastLabel = dataEnabledList[dataEnabledList.length - 1];
		}
		if (dataDisabledFlag) {
			lastLabel = dataDisabledList[dataDisabledList.length - 1];
		}
		// stay enabled only if at least one control and one trigger are active
		boolean wasEnabled = enabled;
		// For example, data control on, all triggers off, and the stored switch on: the first step
		// keeps enabled true and the second sets it to false. The non-short-circuit & gives the
		// same result as && here.
		enabled = (dataControl || wifiControl || wimaxControl || ntControl || syncControl || syncOtherFlag || wifiLocationTraining || wimaxLocationTraining || keyguardEnabled || cpuFreqControl) & wasEnabled;
		boolean hasControl = enabled;
		enabled = (batteryCheck || nightEnabled || scheduleEnabled || screenOffEnabled || acPower || usbPower || peakEnabled || loadAppsEnabled) & hasControl;
		statusChanged = false;
		lastMode = Database.getInt(109757599);
	}

	/**
	 * Undoes everything handleIntent sets up, so a restart can rebuild it from the new settings.
	 * The worker is marked uninitialized first.
	 */
	private void releaseResources() {
		workerThread.initialized = false;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so registering it with an empty filter first makes the unregister succeed
		// either way.
		getApplicationContext().registerReceiver(actionReceiver, new IntentFilter());
		getApplicationContext().unregisterReceiver(actionReceiver);

		// Each telephony listener is stopped with LISTEN_NONE and dropped so it is not stopped
		// twice.
		if (dataStateListener != null) {
			telephonyManager.listen(dataStateListener, PhoneStateListener.LISTEN_NONE);
			dataStateListener = null;
		}
		if (callStateListener != null) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		if (cellListener != null) {
			telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
			cellListener = null;
		}


		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		// The registered state is kept in Database, so it survives into a new instance. The
		// watcher is unregistered only if this instance still holds it.
		if (Database.getBoolean(-12900403)) {
			if (activityWatcher != null) DeviceUtil.unregisterListener(activityWatcher);
			Database.putBoolean(-12900403, false);
			activityWatcherRegistered = false;
		}
		// The keyguard is re-enabled before the lock object is dropped.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		if (keyguardManager != null) keyguardManager.exitKeyguardSecurely(null);

		keyguardLock = null;
		locationManager = null;
		activityWatcher = null;
		lockIntent = null;

		// Dropping these references does not cancel alarms already set with them. Cancelling needs
		// a matching token, such as one rebuilt from the same action.
		brightnessIntent = nightStopIntent = nightStartIntent = wimaxCheckIntent = wimaxAlarmIntent = wifiCheckIntent = wifiAlarmIntent = ntTimeoutIntent = delayedDisableIntent =
				screenOffDelayIntent = screenOffIntent = batteryCheckIntent = networkModeOverrideIntent = wimaxOverrideIntent = wifiOverrideIntent = mobileOverrideIntent = null;

		notificationIntents = null;
		// Clears the status notification together with its intents.
		notificationManager.cancelAll();
		notification = null;
		workerThread.setOverlay(false);

		bluetoothAdapter = null;
		btStateIntent = null;
		btCheckIntent = null;
		// The sensor listener is unregistered only if both it and the manager exist.
		if ((sensorManager != null) && (sensorListener != null)) {
			sensorManager.unregisterListener(sensorListener);
		}
		sensorManager = null;
		sensorListener = null;
		lightSensor = null;

		// removeView throws IllegalArgumentException for a view that is not attached, and that
		// error is swallowed so teardown continues.
		if (windowManager != null) {
			if (overlayView != null) {
				try {
					windowManager.removeView(overlayView);
				} catch (IllegalArgumentException iae) {
				}
			}
			if (overlayView2 != null) {
				try {
					windowManager.removeView(overlayView2);
				} catch (IllegalArgumentException iae) {
				}
			}

		}

		overlayView2 = null;
		overlayView = null;
		overlayLayoutParams = null;
		windowManager = null;

	}


	/**
	 * Cancels both peak alarms. With fastAlarm and a non-empty window, it sets a waking alarm at
	 * the peak start but no sooner than 15 s after lastTimeMillis, so a start that has already
	 * passed fires almost at once.
	 */
	final void updatePeakAlarm(boolean fastAlarm) {
		PendingIntent intent1 = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.PEAK_START"), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent intent2 = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.PEAK_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(intent1);
		alarmManager.cancel(intent2);
		if (fastAlarm) {
			if (peakStartMs != peakEndMs) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(lastTimeMillis + 15 * 1000, peakStartMs), intent1);
			}
		}
	}

	/**
	 * Cancels the stop alarm, queues the worker's retry messages with code 5, and then either
	 * cancels the start alarm or repeats it every peakRepeatMs from 30 s after lastTimeMillis. A
	 * 300000 ms repeat fires at about +30 s, then every five minutes.
	 */
	final void updatePeakScheduleAlarm(boolean fastAlarm) {
		alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.PEAK_SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT));
		PendingIntent intent1 = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.PEAK_SCHEDULE_START"), PendingIntent.FLAG_UPDATE_CURRENT);
		workerThread.scheduleRetryMessages(true, true, true, true, true, 5, 0, null);

		if (!fastAlarm) {
			alarmManager.cancel(intent1);
		} else if (peakRepeatMs == 0) {
			alarmManager.cancel(intent1);
		} else {
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, lastTimeMillis + 30 * 1000, peakRepeatMs, intent1);
		}

	}

	/**
	 * Uses the night intents built in handleIntent when night is on. Unlike peak it is a
	 * non-waking RTC alarm, so if the device is asleep it fires when the device next wakes.
	 */
	final void updateNightAlarm(boolean fastAlarm) {
		alarmManager.cancel(nightStartIntent);
		alarmManager.cancel(nightStopIntent);
		if (fastAlarm) {
			if (nightStartMs != nightEndMs) {
				alarmManager.set(AlarmManager.RTC, Math.max(lastTimeMillis + 15 * 1000, nightStartMs), nightStartIntent);
			}
		}
	}


	/**
	 * START_STICKY makes the system restart the service after a kill with a null intent, which
	 * handleIntent treats as a restart.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return START_STICKY;
	}

	/**
	 * Used by platform levels that call onStart instead of onStartCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	/**
	 * The single entry point for every start. A full reload happens on any action except a
	 * repeated SERVICE_CHECK.
	 */
	private void handleIntent(Intent intent) {
		// A null intent comes from a sticky restart after the system killed the service. A plain
		// intent stands in for it.
		if (intent == null) {
			Database.logWarning("JuiceDefender.Service", "The service was killed by the system! Restarting now.");
			intent = new Intent(this, Service.class);
		}
		if (App.enabled) {
			App.applyLocale(getApplicationContext(), false);
			App.setRunning();
			String action = intent.getAction();
			// The first SERVICE_CHECK after onCreate still does a full load. Later checks return
			// here without changes.
			if (!serviceChecked || !"com.bravalia.juicedefender.action.SERVICE_CHECK".equals(action)) {
				workerThread.initialized = false;
				serviceChecked = true;
				loadSettings();
				lastTimeMillis = System.currentTimeMillis();
				// A user start counts only when its time extra is within 20 s of now. Any other
				// action, or an older time, is logged as a restart by the OS.
				if ("com.bravalia.juicedefender.action.SERVICE_USER".equals(action) && (intent.getLongExtra("time", 0) > lastTimeMillis - 20 * 1000)) {
					Database.putBoolean(-1715858201, false);
				} else if ("com.bravalia.juicedefender.action.SERVICE_WEEKEND".equals(action)) {
					Database.logInfo("JuiceDefender.Service", "Service (re)started by JuiceDefender (weekend)");
				} else
					Database.logWarning("JuiceDefender.Service", "Service (re)started by OS!");

				// Foreground state and all registrations are dropped before being rebuilt from the
				// fresh settings.
				stopForeground(true);
				releaseResources();
				// Every stat category is recorded with false at the restart time.
				Database.recordStat(Database.categoryBluetooth, false, lastTimeMillis);
				Database.recordStat(Database.categoryMobile, false, lastTimeMillis);
				Database.recordStat(Database.categoryGps, false, lastTimeMillis);
				Database.recordStat(Database.categoryScreenOn, false, lastTimeMillis);
				Database.recordStat(Database.categoryIdle, false, lastTimeMillis);
				Database.recordStat(Database.categoryWifi, false, lastTimeMillis);
				Database.recordStat(Database.categoryCharging, false, lastTimeMillis);
				if (enabled) {
					delayedDisableIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.DELAYED_DISABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
					// Only actions added to this filter reach actionReceiver. Each feature adds
					// its actions and builds its PendingIntents only when loadSettings enabled it.
					IntentFilter filter = new IntentFilter();

					filter.addAction(Intent.ACTION_SCREEN_ON);
					filter.addAction(Intent.ACTION_USER_PRESENT);
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					filter.addAction("com.bravalia.juicedefender.action.DELAYED_DISABLE");

					// Opens the launcher that matches the licence level: 3 and above, 2, or any
					// other.
					PendingIntent launcherIntent = PendingIntent.getActivity(this, 0, new Intent(this, (App.level >= 3) ? LauncherUltimate.class : (App.level == 2) ? LauncherPlus.class : Launcher.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
					PendingIntent boxIntent = PendingIntent.getActivity(this, 0, new Intent(this, QuickBox.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
					if (notificationMode != 0) {
						notification = new Notification();
						notification.icon = (!transparentIcon) ? R.drawable.status_icon : R.drawable.transparent;
						// With the transparent icon, the time is pushed to an extreme value
						// (negative from Gingerbread on) instead of the start time.
						notification.when = (!transparentIcon) ? lastTimeMillis : (hasGingerbread) ? -Long.MAX_VALUE : Long.MAX_VALUE;
						notification.iconLevel = 0;

						// Ongoing, not clearable, and alerting only once, so later updates do not
						// sound again.
						notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
						PendingIntent e = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NOTIFICATION_ENABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent d = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NOTIFICATION_DISABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent x = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NOTIFICATION_CLEAR"), PendingIntent.FLAG_UPDATE_CURRENT);
						// Matches the title, text and icon arrays: the enabled and disabled states
						// (0 and 1) both clear, 2 enables, 3 disables, 4 opens the launcher, and 5
						// opens the quick box.
						notificationIntents = new PendingIntent[] { x, x, e, d, launcherIntent, boxIntent };

						filter.addAction("com.bravalia.juicedefender.action.NOTIFICATION_ENABLE");
						filter.addAction("com.bravalia.juicedefender.action.NOTIFICATION_DISABLE");
						filter.addAction("com.bravalia.juicedefender.action.NOTIFICATION_CLEAR");

					}
					if (dataControl) {
						mobileOverrideIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.DATA_CLEAR_USER_ENABLED"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.DATA_CLEAR_USER_ENABLED");
					}
					if (wifiControl || wifiLocationTraining) {
						filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
						wifiOverrideIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIFI_CLEAR_USER_ENABLED"), PendingIntent.FLAG_UPDATE_CURRENT);

						filter.addAction("com.bravalia.juicedefender.action.WIFI_CLEAR_USER_ENABLED");
						if (wifiAutoTrain || wifiLocationTraining) {
							wifiAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIFI_AUTODISABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
							filter.addAction("com.bravalia.juicedefender.action.WIFI_AUTODISABLE");
						}
						// Location training watches location through the listener, so the WiFi
						// check alarm is built only without it.
						if (wifiLocationTraining) {
							locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
							locationListener = new ServiceLocationListener(this);
						} else {
							wifiCheckIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIFI_AUTODISABLE_CLEAR"), PendingIntent.FLAG_UPDATE_CURRENT);
							filter.addAction("com.bravalia.juicedefender.action.WIFI_AUTODISABLE_CLEAR");
						}
					}

					if (keyguardEnabled) {
						filter.addAction("com.bravalia.juicedefender.action.LOCK_TIMEOUT");
						screenOffIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.LOCK_TIMEOUT"), PendingIntent.FLAG_UPDATE_CURRENT);
						// Obtained here but not disabled here. Release and destroy re-enable it.
						keyguardLock = keyguardManager.newKeyguardLock("JuiceDefender");
						if (keyguardWake) {
							filter.addAction("com.bravalia.juicedefender.action.KEYGUARD_TIMEOUT");
							filter.addAction("com.bravalia.action.KEYGUARD_DISMISSED");
							screenOffDelayIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.KEYGUARD_TIMEOUT"), PendingIntent.FLAG_UPDATE_CURRENT);
							lockIntent = new Intent(this, Lock.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						}


					}
					// The checked and switched actions come from the companion system package that
					// ntAvailable requires.
					if (ntControl) {
						ntTimeoutIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NT_TIMEOUT"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.system.action.NT_CHECKED");
						filter.addAction("com.bravalia.juicedefender.system.action.NT_SWITCHED");
						filter.addAction("com.bravalia.juicedefender.action.NT_TIMEOUT");

						networkModeOverrideIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NT_CLEAR_USER_ENABLED"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.NT_CLEAR_USER_ENABLED");
					}
					if (wimaxControl) {
						filter.addAction("com.htc.net.wimax.WIMAX_ENABLED_CHANGED");
						wimaxOverrideIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIMAX_CLEAR_USER_ENABLED"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.WIMAX_CLEAR_USER_ENABLED");
						if (wimaxDataCheck || wimaxLocationTraining) {
							wimaxAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIMAX_AUTODISABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
							wimaxCheckIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.WIMAX_AUTODISABLE_CLEAR"), PendingIntent.FLAG_UPDATE_CURRENT);
							filter.addAction("com.bravalia.juicedefender.action.WIMAX_AUTODISABLE");
							filter.addAction("com.bravalia.juicedefender.action.WIMAX_AUTODISABLE_CLEAR");
						}
					}

					if (syncControl) {
						filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
					}

					if (syncAutoSetting) {
						filter.addAction("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
					}
					// Airplane mode changes are always received while enabled.
					filter.addAction("android.intent.action.AIRPLANE_MODE");

					// Cell tracking is needed while WiFi locations are still unstable or while 4G
					// or network training is enabled.
					if ((wifiLocationTraining && !Database.areLocationsStable()) || wimaxLocationTraining || networkTrainingEnabled) {
						cellListener = new CellLocationListener(this);
					}

					if (bluetoothControl) {
						btCheckIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE_CALL"), PendingIntent.FLAG_UPDATE_CURRENT);
						btStateIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE"), PendingIntent.FLAG_UPDATE_CURRENT);
						bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
						filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
						filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
						filter.addAction("com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE");

						if (bluetoothReconnect)
							filter.addAction("com.bravalia.juicedefender.action.BLUETOOTH_CONNECT");
						if (btHeadsetEnabled) {
							filter.addAction("com.bravalia.juicedefender.action.BLUETOOTH_AUTODISABLE_CALL");
							filter.addAction("com.bravalia.juicedefender.action.BLUETOOTH_ON_CALL_CHANGE");
						}
					}
					// Call state matters for headset Bluetooth, the keyguard timeout and network
					// type switching.
					if ((bluetoothControl && btHeadsetEnabled) || keyguardEnabled || ntControl) {
						callStateListener = new CallStateListener(this);
						telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
					}

					// The brightness alarm runs for colour temperature, manual mode 0, or a
					// negative offset.
					if (colorTempEnabled || (brightnessControl && ((brightnessMode == 0) || (brightnessOffset < 0)))) {
						brightnessIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.SET_TEMPERATURE"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.SET_TEMPERATURE");
					}

					// The InstallerFix component is enabled only while brightness control is on.
					// DONT_KILL_APP keeps this process alive through the change.
					getPackageManager().setComponentEnabledSetting(new ComponentName(this, InstallerFix.class),
							(brightnessControl) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					if (brightnessControl) {
						filter.addAction("com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS");
						filter.addAction("com.bravalia.juicedefender.action.DISABLE_BRIGHTNESS");
						windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

						if (brightnessMode > 0) {
							sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
							lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
						}
					}

					if (scheduleEnabled) {
						filter.addAction("com.bravalia.juicedefender.action.SCHEDULE_START");
						filter.addAction("com.bravalia.juicedefender.action.SCHEDULE_STOP");
					}
					if (batteryCheck) {
						batteryCheckIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.CHECK_BATTERY"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.CHECK_BATTERY");
					}
					// Power connect and disconnect are needed by the battery, AC, USB and
					// Bluetooth charger features.
					if (batteryCheck || acPower || usbPower || bluetoothCharger) {
						filter.addAction(Intent.ACTION_POWER_CONNECTED);
						filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

					}

					if (nightEnabled) {
						nightStartIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NIGHT_START"), PendingIntent.FLAG_UPDATE_CURRENT);
						nightStopIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.NIGHT_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
						filter.addAction("com.bravalia.juicedefender.action.NIGHT_START");
						filter.addAction("com.bravalia.juicedefender.action.NIGHT_START_FORCED");
						filter.addAction("com.bravalia.juicedefender.action.NIGHT_STOP");
					}
					if (peakEnabled) {
						filter.addAction("com.bravalia.juicedefender.action.PEAK_START");
						filter.addAction("com.bravalia.juicedefender.action.PEAK_STOP");
						if (peakRepeatMs > 0) {
							filter.addAction("com.bravalia.juicedefender.action.PEAK_SCHEDULE_START");
							filter.addAction("com.bravalia.juicedefender.action.PEAK_SCHEDULE_STOP");
						}
					}
					if (dataControl || ntControl || wimaxControl) {
						filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
					}

					if (dataControl && dataReady) {
						filter.addAction("com.bravalia.juicedefender.action.MMS_RECEIVER");
					}
					filter.addAction(Intent.ACTION_SHUTDOWN);
					filter.addAction("com.bravalia.juicedefender.action.CHECK_3RDPARTY");
					// Data control needs Froyo for the data-connection listener, but NT control
					// registers it on any level.
					if ((dataControl && hasFroyo) || ntControl) {
						dataStateListener = new DataStateListener(this);
						telephonyManager.listen(dataStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
					}

					if (loadAppsEnabled) {
						activityWatcher = new ScreenCallback(this);
						activityWatcherRegistered = DeviceUtil.registerListener(activityWatcher);
						Database.putBoolean(-12900403, activityWatcherRegistered);

						if (labelAppsEnabled)
							filter.addAction("com.bravalia.juicedefender.action.LOAD_APPS");
					}


					// Registered once, after every action has been added.
					getApplicationContext().registerReceiver(actionReceiver, filter);

					// Mode 2 needs the notification and intents built above, since
					// notificationMode is not 0. Only the controls that are in use are shown.
					if (notificationMode == 2) {
						notificationView = new RemoteViews(getPackageName(), R.layout.notification);
						notification.contentView = notificationView;
						notification.contentIntent = notificationIntents[4];
						notificationView.setViewVisibility(R.id.notifdata, (dataControl) ? View.VISIBLE : View.GONE);
						notificationView.setViewVisibility(R.id.notifwifi, (wifiControl) ? View.VISIBLE : View.GONE);
						notificationView.setViewVisibility(R.id.notifnt, (ntAvailable && ntControl) ? View.VISIBLE : View.GONE);
						if (ntAvailable && ntControl) {
							notificationView.setImageViewResource(R.id.notifnticon, (lteEnabled && cellCheck4g) ? R.drawable.i4g : R.drawable.i3g);
						}

						notificationView.setViewVisibility(R.id.notif4g, (wimaxEnabled && wimaxControl) ? View.VISIBLE : View.GONE);
						notificationView.setViewVisibility(R.id.notifbt, (bluetoothControl) ? View.VISIBLE : View.GONE);
						// The two modes use different foreground ids, 8941 and 8942.
						startForeground(8941, notification);
					}
					else if (notificationMode == 1) {
						notification.setLatestEventInfo(this, "JuiceDefender", "", notificationIntents[4]);
						startForeground(8942, notification);
					}
					else {
						// Without a notification the service is not in the foreground, so a
						// SERVICE_CHECK alarm every fifteen minutes starts it again if it was
						// killed.
						alarmManager.setInexactRepeating(AlarmManager.RTC, lastTimeMillis + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, serviceCheckIntent);
					}
					// locationManager is set here because WiFi location training implies WiFi
					// control. Without the network provider, training is switched off for this
					// run.
					if (wifiLocationTraining && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						Database.logError("JuiceDefender.Service",
								"The \"network\" location provider is disabled! The Location trigger won't work until you enable it in the system settings and restart JuiceDefender.");
						wifiLocationTraining = false;
					}
					// The worker takes over from here with message 50.
					workerThread.postMessage(50);
					int value = Database.getInt(-309425751);
					// Maps profile codes 1 to 4 to names. Any other code is logged as advanced.
					String profileName = (value == 1) ? "default" : (value == 3) ? "aggressive" : (value == 2) ? "extreme" : (value == 4) ? "custom" : "advanced";

					String text = "JuiceDefender v" + Database.getString(-180540521) + " enabled: " + profileName + " profile - " +
							(dataEnabledFlag ? "(Data enabled) " : dataDisabledFlag ? "(Data disabled) " : "") +
							(dataControl ? "Data " + (tabletMode ? "tablet " : "") + "m" + dataMethod + " " + (autoFix ? "autofix " : "") : "") +
							(wimaxControl ? "4G " : "") +
							(ntControl ? "NT " + workerThread.networkTypeName(primaryNetworkMode) + "/" + workerThread.networkTypeName(secondaryNetworkMode) + " " : "") +
							(wifiControl ? "WiFi " + (disableDataOnWifi ? "disable data " : "") + (wifiForced ? "forced " : "") : "") +
							(syncControl ? "Sync " + (syncOtherFlag ? "ping " : "") : "");
					// Custom and higher profile codes get the detailed log of every feature.
					Database.logInfo("JuiceDefender.Service", (value >= 4) ? text +
							" - " +
							(dataControl && keepData ? "Keep Data " : "") +
							(wifiControl && keepWifi ? "Keep Wifi " : "") +
							(wifiLocationTraining ? "Location " + (!Database.areLocationsStable() ? "training " : "") : "") +
							(networkTrainingEnabled ? "Location NT " + (networkTraining ? "training " : "") : "") +
							(wimaxLocationTraining ? "Location 4G " + (wimaxTraining ? "training " : "") : "") +
							(cpuFreqControl ? "CPU " + cpuFreqLow / 1000 + "/" + cpuFreqMid / 1000 + "/" + cpuFreqHigh / 1000 + " " : "") +
							(keyguardEnabled ? "Timeout " + lockTimeoutMs / 1000 + "s/" + (lockRangeMs + lockTimeoutMs) / 1000 + "s kg " + (keyguardWake ? lockExtraMs / 1000 : 0) + "s " : "") +
							(brightnessControl ? "Brightness " + (dimmer ? "dimmer " : "") + (filterOn ? "filter " : "") + "sensor " + brightnessMode + " " + (colorTempEnabled ? "temp " + tempStep + " " : "") : "") +
							(bluetoothControl ? "Bluetooth " + (btHeadsetEnabled ? "call " : "") + (bluetoothCharger ? "charger " : "") + (bluetoothTimeoutMs / 1000) + "s "
									+ ((btDevices.length > 0) ? "reconnect " + btDevices.length : "") : "") + " - " +
							(scheduleEnabled ? "Schedule " + (scheduleData ? "Data " : "") + (scheduleWifi ? "WiFi " : "") + (scheduleIntervalMs / 60000) + "m/" + (scheduleRepeatMs / 60000) + "m, " : "") +
							(nightEnabled ? "Night, " : "") + (peakEnabled ? "Peak, " : "") + (acPower ? "AC " : "") + (usbPower ? "USB " : "") + (acPower || usbPower ? "Charger, " : "") +
							(batteryCheck ? "Battery " + batteryThreshold + "%, " : "") +
							(trafficEnabled ? "Traffic " + trafficKb + "KB/" + (trafficIntervalMs / 1000) + "s " + (trafficSecs / 1000) + "s, " : "") +
							(loadAppsEnabled ? "Apps " + workerThread.forceEnableApps.length + " enable " + workerThread.whitelistApps.length + " en/off " + workerThread.disableApps.length + "disable , " : "") +
							(screenOffEnabled ? "Screen " + (unlockOnScreen ? "unlock " : "") + (ignoreOnLow ? "ignore on low " : "") + (screenDataOff ? "Data " : "") + (screenWifiOff ? "WiFi" : "") : "")
							: text);

					sendBroadcast(widgetIntent);
					sendBroadcast(dataWidgetIntent);
				} else {
					// Disabled path: stop the periodic check, write the status keys for the
					// widgets, give the data label priority to the disabled list, and restore the
					// saved settings.
					alarmManager.cancel(serviceCheckIntent);
					Database.logInfo("JuiceDefender.Service", "JuiceDefender disabled, restoring previous state");
					Database.putInteger(113125744, Integer.valueOf(enabled ? 0 : 1));
					Database.putString(-793663918, "JD disabled");
					Database.putInteger(112975009, Integer.valueOf(0));
					Database.putInteger(113548300, Integer.valueOf(0));
					Database.putInteger(116074, Integer.valueOf(0));
					Database.putInteger(1498447776, Integer.valueOf(0));
					Database.putInteger(117513, Integer.valueOf(0));

					if (dataDisabledFlag) {
						Database.putString(-793663918, lastLabel);
						Database.putInteger(112975009, Integer.valueOf(1));
					} else if (dataEnabledFlag) {
						Database.putString(-793663918, lastLabel);
						Database.putInteger(112975009, Integer.valueOf(2));
					}
					// Pending messages are cancelled before restoring. Quitting the looper lets
					// the worker's message loop return.
					workerThread.cancelAllMessages();
					workerThread.restoreSettings(true);
					workerThread.handler.getLooper().quit();

					sendBroadcast(widgetIntent);
					sendBroadcast(dataWidgetIntent);
					sendBroadcast(ntWidgetIntent);
					stopForeground(true);
					// Stops the service after the widgets are told.
					stopSelf();

				}
			}
		}
	}

	/**
	 * The first start fires after the repeat interval or 15 minutes, whichever is shorter. A
	 * 30-minute repeat first fires at +15 minutes, then every 30 minutes. A 10-minute repeat first
	 * fires at +10 minutes.
	 */
	final void updateScheduleAlarm(boolean fastAlarm) {
		PendingIntent intent2 = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(intent2);
		PendingIntent intent1 = PendingIntent.getBroadcast(this, 0, new Intent("com.bravalia.juicedefender.action.SCHEDULE_START"), PendingIntent.FLAG_UPDATE_CURRENT);
		// The worker's retry messages are queued with code 2 before the start alarm is reset.
		workerThread.scheduleRetryMessages(true, true, true, true, true, 2, 0, null);

		if (fastAlarm && scheduleRepeatMs != 0) {
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, lastTimeMillis + Math.min(scheduleRepeatMs, AlarmManager.INTERVAL_FIFTEEN_MINUTES), scheduleRepeatMs, intent1);
		} else {
			alarmManager.cancel(intent1);
		}
	}

	/**
	 * Marks the low-memory state for onDestroy and moves the service check to five minutes from
	 * now.
	 */
	@Override
	public void onLowMemory() {
		if (App.enabled) {
			Database.logWarning("JuiceDefender.Service", "Low memory! Android may kill the service!");
			Database.putBoolean(-297168555, true);
			alarmManager.cancel(serviceCheckIntent);
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000L, serviceCheckIntent);
		}
	}

	/**
	 * Re-enables the keyguard, flushes stats, and arms a five-minute restart unless the master
	 * switch is off or the shutdown flag is set. It then marks a clean shutdown for the next
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		if (App.enabled) {
			if (licenseVerifier != null) {
				licenseVerifier.cancel();
				licenseVerifier = null;
			}
			DeviceUtil.disconnectHeadset();
			keyguardManager.exitKeyguardSecurely(null);
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
			}
			lastTimeMillis = System.currentTimeMillis();
			Database.recordStat(Database.categoryGps, true, lastTimeMillis);
			Database.flushStats();
			// Reads the stored switch without the other checks, so a user who turned the service
			// off gets no restart alarm.
			enabled = Database.getBoolean(1836207775);
			if (enabled && !shuttingDown) {
				if (Database.getBoolean(-297168555)) {
					Database.logWarning("JuiceDefender.Service", "Low memory!");
					Database.putBoolean(-297168555, false);
				}
				Database.logError("JuiceDefender.Service", "The service is being destroyed! Setting service restart in 5 minutes");
				alarmManager.cancel(serviceCheckIntent);
				alarmManager.set(AlarmManager.RTC, lastTimeMillis + 5 * 60 * 1000L, serviceCheckIntent);
			}
			// Written before the teardown so the next onCreate sees a clean shutdown.
			Database.putBoolean(1962632095, true);
			releaseResources();
			App.clearRunning();
			SystemClock.sleep(2000);
		}
	}

	/**
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Text helpers for log lines. State 2 means enabled and any other state means disabled, and a
	 * true flag gives "restored".
	 */
	static String getEnabledText(final boolean status) {
		return getStateText(status, false);
	}

	private static String getStateText(final boolean status, final boolean flag) {
		return flag ? "restored" : status ? "enabled" : "disabled";
	}

	static String getStateText(final int state) {
		return getStateText(state == 2, false);
	}

	static String getStateTextWithRestore(final int state, final boolean flag) {
		return getStateText(state == 2, flag);
	}

	static String getSetOrRestoredText(final boolean flag) {
		return flag ? "restored" : "set";
	}

	static String getEnablingText(final int state) {
		return (state == 2) ? "enabling" : "disabling";
	}

	// earliest upcoming time of an enabled alarm in the known clock apps, 0 if none
	final long getNextAlarmTime() {
		long result = 0;
		Date date = new Date();
		long currentTime = date.getTime();
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		long midnightTime = date.getTime();
		int currentDay = date.getDay();


		ContentResolver r = getContentResolver();
		String alarmStrings[] = new String[] { "content://com.android.deskclock/alarm", "content://com.android.alarmclock/alarm", "content://com.htc.android.alarmclock/alarm" };
		for (String str : alarmStrings) {
			// Only enabled alarms are read. A provider that is missing returns a null cursor and
			// is skipped.
			Cursor cr = r.query(Uri.parse(str),
					new String[] { "hour", "minutes", "daysofweek" }, "enabled = 1", null, null);
			if (cr != null) {
				if (cr.moveToFirst()) {
					do {
						int hours = cr.getInt(0);
						int mins = cr.getInt(1);
						int days = cr.getInt(2);
						// daysofweek bit mask: 64 is Sunday, 32 Saturday down to 1 for Monday
						boolean[] week = new boolean[7];
						boolean flag = false;
						// Array indexes follow Date.getDay, with 0 for Sunday. For 65, bit 64 sets
						// index 0, and the remaining 1 is reached when it falls to 1 at index 1,
						// which is Monday.
						if (days >= 64) {
							week[0] = true;
							days -= 64;
							flag = true;
						}
						int it = 32;
						int dayIndex = 6;
						while (days > 0) {
							if (days >= it) {
								week[dayIndex] = true;
								days -= it;
								flag = true;
							}
							dayIndex--;
							it /= 2;
						}
						// a non-repeating alarm may ring on any day
						if (!flag) {
							for (int j = 0; j < 7; j++) {
								week[j] = true;
							}
						}
						// adj is 1 when today is a ringing day but the alarm time has already
						// passed, so the search starts at tomorrow.
						int adj = 0;
						if (week[currentDay] && hours * 3600000L + mins * 60000L + midnightTime < currentTime) {
							adj = 1;
						}

						int scheduledDay = currentDay;
						// Finds the first ringing day at or after the start. j % 7 wraps across
						// Saturday to Sunday.
						for (int j = currentDay + adj; j < currentDay + 7 + adj; j++) {
							if (week[(j % 7)]) {
								scheduledDay = j % 7;
								break;
							}
						}
						scheduledDay += 7;
						int daysAhead = (scheduledDay - currentDay) % 7;
						// An alarm that rings only on today's weekday and has already passed is
						// moved to next week. A Monday-only 07:00 alarm seen at 09:00 on Monday
						// gives daysAhead 7.
						if ((daysAhead == 0) && (adj == 1)) {
							daysAhead += 7;
						}
						// date still holds today's midnight. For 07:30 tomorrow, this adds
						// 86400000 + 25200000 + 1800000 ms.
						long t = date.getTime() + 86400000L * daysAhead + hours * 3600000L + mins * 60000L;
						// Keeps the earliest time across every alarm in all three providers. A
						// result of 0 means none was found.
						if (result == 0) {
							result = t;
						} else
							result = Math.min(result, t);

					} while (cr.moveToNext());
				}
				cr.close();

			}
		}

		return result;

	}

}
