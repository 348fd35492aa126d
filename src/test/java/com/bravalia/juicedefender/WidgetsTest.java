package com.bravalia.juicedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the engine's clock runs on Robolectric's, so its alarms come due as the test lets time pass
@Config(instrumentedPackages = "com.bravalia.juicedefender")
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private static final String TOGGLE = "com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA";
	private Application app;
	private ShadowAppWidgetManager widgets;
	private org.robolectric.android.controller.ServiceController<Service> engine;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		Database.clearPrefCache();
		App.level = 1;
		// what Main does before it starts the engine: probe the device, apply the default profile, switch JuiceDefender on;
		// Robolectric's phone has no data switch: with "Data (cell)" data goes with the cell radio (airplane mode)
		Service.checkEnvironment();
		Database.putInteger(1443207723, 1);
		Database.putInteger(-309425751, 1);
		Service.applyProfile();
		Database.putBoolean(-1485253367, true);
		Database.putBoolean(1836207775, true);
		// a simple notification, no traffic check (it reads the host's /proc/net/dev)
		Database.putInteger(595233003, 1);
		Database.putBoolean(-1111514460, false);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	private void startEngine() {
		app.startService(new Intent(app, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", System.currentTimeMillis()));
	}

	// The engine takes the starts the program asked for (Android makes a new Service after one stopped itself), then runs
	private Service engine() {
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			assertEquals("com.bravalia.juicedefender.action.SERVICE_USER", start.getAction());
			if (engine != null && shadowOf(engine.get()).isStoppedBySelf()) {
				engine.destroy();
				engine = null;
			}
			if (engine == null) {
				engine = Robolectric.buildService(Service.class, start).create();
				shadowOf(engine.get().workerThread.handler.getLooper()).pause();
			}
			engine.withIntent(start).startCommand(0, 1);
		}
		runFor(10000);
		return engine.get();
	}

	private void runFor(long millis) {
		EngineTime.runFor(engine == null ? null : engine.get(), millis);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private boolean dataOn() {
		return Settings.System.getInt(app.getContentResolver(), "airplane_mode_on", 0) == 0;
	}

	private String notificationTitle() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(notifications).getNotification(8942)).getContentTitle().toString();
	}

	private Intent broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The home screen binds the widget (the first one of a provider enables it) and opens its configure screen
	private int add(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure, int layout) {
		int id = widgets.createWidget(provider, layout);
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		Activity screen = start(configure, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		screen.findViewById(R.id.widgetconfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
		return id;
	}

	// the widget's icon level and cause, then the 2x1's states of data, WiFi, 2G/3G, 4G and Bluetooth
	private List<Object> shown(int id) {
		View view = widgets.getViewFor(id);
		List<Object> shown = new ArrayList<Object>();
		for (int icon : new int[] { R.id.widgeticon, R.id.widgetcause, R.id.widgetdata, R.id.widgetwifi, R.id.widgetntmode, R.id.widget4g, R.id.widgetbt }) {
			View part = view.findViewById(icon);
			if (part != null) {
				shown.add(part instanceof TextView ? ((TextView) part).getText().toString() : ((ImageView) part).getDrawable().getLevel());
			}
		}
		return shown;
	}

	@Test
	public void widgetsAddedThroughTheirConfigureScreensShowTheEnginesStateAndRedrawWhenItChanges() {
		// Ultimate with 2G/3G switching, which needs the system plugin and its setup
		App.level = 3;
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.bravalia.juicedefender.system";
		shadowOf(app.getPackageManager()).installPackage(plugin);
		Database.putInteger(1558608648, 100);
		Database.putBoolean(-794460488, true);
		int status = add(Widget.class, WidgetConfirm.class, R.layout.widget);
		int wide = add(Widget2x1.class, Widget2x1Confirm.class, R.layout.widget2x1);
		int data = add(DataWidget.class, DataWidgetConfirm.class, R.layout.datawidget);
		int mode = add(NetworkModeWidget.class, NetworkModeWidgetConfirm.class, R.layout.ntmodewidget);
		startEngine();
		engine();
		// data and 2G/3G on for the screen; the status icon's level is the edition's tens plus the connectivity state
		assertEquals(Arrays.asList(30, "Screen"), shown(status));
		assertEquals(Arrays.asList(30, "Screen", 2, 0, 2, 0, 0), shown(wide));
		assertEquals(Arrays.asList(2, "Screen"), shown(data));
		assertEquals(Arrays.asList(2), shown(mode));

		// the notification's "disable" switches them off for a while
		app.sendBroadcast(new Intent("com.bravalia.juicedefender.action.NOTIFICATION_DISABLE"));
		runFor(2000);
		assertEquals(Arrays.asList(32, "Temporary"), shown(status));
		assertEquals(Arrays.asList(32, "Temporary", 1, 0, 1, 0, 0), shown(wide));
		assertEquals(Arrays.asList(1, "Temporary"), shown(data));
		assertEquals(Arrays.asList(1), shown(mode));
	}

	@Test
	public void aWidgetSetsItsPresentKeyWhileOnTheHomeScreen() {
		int id = add(DataWidget.class, DataWidgetConfirm.class, R.layout.datawidget);
		assertTrue(Database.getBoolean(1053564557));
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(Database.getBoolean(1053564557));
	}

	@Test
	public void theDataWidgetOpensItsBoxWhichTurnsDataControlOffAndOn() {
		int id = add(DataWidget.class, DataWidgetConfirm.class, R.layout.datawidget);
		startEngine();
		assertTrue(engine().dataControl);
		// alone on the home screen, it shows the engine's data state too
		assertEquals(Arrays.asList(2, "Screen"), shown(id));
		widgets.getViewFor(id).findViewById(R.id.widgeticon).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MobileDataBox.class.getName(), opened.getComponent().getClassName());

		MobileDataBox box = start(MobileDataBox.class, opened);
		CheckBox control = (CheckBox) box.findViewById(R.id.mobiledatacontrol);
		assertTrue(control.isChecked());
		control.performClick();
		assertFalse(engine().dataControl);
		control.performClick();
		assertTrue(engine().dataControl);
		assertTrue(control.isChecked());

		// keeping data off goes through the confirmation
		box.findViewById(R.id.mobiledatadisable).performClick();
		assertEquals(ConfirmDisable.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmingKeepsMobileDataOffInTheWidgetsName() {
		startEngine();
		engine();
		assertTrue(dataOn());
		ConfirmDisable confirm = start(ConfirmDisable.class, new Intent());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(confirm.isFinishing());
		assertEquals("disabled", broadcast(TOGGLE).getStringExtra("mobiledata"));
		assertEquals("Widget", broadcast(TOGGLE).getStringExtra("tag"));
		// the receiver records the tag and restarts the engine, which keeps data off for it
		Service service = engine();
		assertArrayEquals(new String[] { "Widget" }, Database.getStringArray(1543591513));
		assertTrue(service.dataDisabledFlag);
		assertFalse(dataOn());
		assertEquals("Data off (Widget)", notificationTitle());
	}

	@Test
	public void dontAskAgainIsRemembered() {
		start(ConfirmDisable.class, new Intent());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Database.getBoolean(1759133135));
		assertArrayEquals(new String[] { "Widget" }, Database.getStringArray(1543591513));
		ShadowAlertDialog.reset();
		shadowOf(app).clearBroadcastIntents();
		assertTrue(start(ConfirmDisable.class, new Intent()).isFinishing());
		assertNull(dialog());
		assertEquals("disabled", broadcast(TOGGLE).getStringExtra("mobiledata"));
	}

	@Test
	public void cancellingConfirmDisableOnlyRedrawsTheWidgets() {
		for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, 0 }) {
			ConfirmDisable confirm = start(ConfirmDisable.class, new Intent());
			if (which == 0) {
				dialog().cancel();
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				press(which);
			}
			assertTrue(confirm.isFinishing());
			assertNull(broadcast(TOGGLE));
			assertEquals(0, Database.getStringArray(1543591513).length);
			assertTrue(broadcast("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE") != null);
			assertNull(shadowOf(app).getNextStartedService());
			shadowOf(app).clearBroadcastIntents();
		}
	}

	private void toggle(String tag, String state) {
		app.sendBroadcast(new Intent(TOGGLE).putExtra("mobiledata", state).putExtra("tag", tag));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theDataApiMovesATagBetweenTheListsAndReleasesIt() {
		Database.putStringArray(1543591513, new String[] { "Tasker" });
		toggle("Widget", "enabled");
		assertArrayEquals(new String[] { "Tasker" }, Database.getStringArray(1543591513));
		assertArrayEquals(new String[] { "Widget" }, Database.getStringArray(-1702478442));
		assertEquals(1, Database.getInt(497929868));
		toggle("Widget", "default");
		assertEquals(0, Database.getStringArray(-1702478442).length);
		toggle("Tasker", "enabled");
		assertEquals(0, Database.getStringArray(1543591513).length);
		assertArrayEquals(new String[] { "Tasker" }, Database.getStringArray(-1702478442));
		assertEquals(2, Database.getInt(497929868));
	}

	@Test
	public void quickBoxSwitchesJuiceDefenderOffAndTheEngineStops() {
		startEngine();
		engine();
		QuickBox box = start(QuickBox.class, new Intent());
		CheckBox on = (CheckBox) box.findViewById(R.id.quickon);
		assertTrue(on.isChecked());
		box.findViewById(R.id.quickoff).performClick();
		assertFalse(on.isChecked());
		Service service = engine();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("JD disabled", Database.getString(-793663918));
	}

	@Test
	public void quickBoxLocksTheControlsOfHigherEditions() {
		QuickBox box = start(QuickBox.class, new Intent());
		assertTrue(box.findViewById(R.id.quickdata).isEnabled());
		assertFalse(box.findViewById(R.id.quickwifi).isEnabled());
		assertFalse(box.findViewById(R.id.quickbt).isEnabled());
	}

	@Test
	public void theAnswerToAppTrainingLandsInTheAppLists() {
		// apps rules on, unconfigured apps asked about; Mail is such an app and in front
		Database.putBoolean(1928363151, true);
		Database.putBoolean(-716357300, true);
		int mail = "com.example.mail".hashCode();
		Database.putIntArray(-2031133100, new int[] { mail });
		ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		shadowOf(activities).setTasks(Arrays.asList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.mail", 4242, new String[] { "com.example.mail" });
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(activities).setProcesses(Arrays.asList(process));
		startEngine();
		engine();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(AppTraining.class.getName(), ask.getComponent().getClassName());

		// "enable connectivity": the list AppListLoader shows as the first group and the engine forces on
		start(AppTraining.class, ask).findViewById(R.id.traininglevel1).performClick();
		assertArrayEquals(new int[] { mail }, Database.getIntArray(-751669027));
		assertEquals(0, Database.getIntArray(-2031133100).length);
		assertEquals("com.example.mail", Database.getString(mail));
		assertTrue(broadcast("com.bravalia.juicedefender.action.LOAD_APPS") != null);

		// the running engine reloads the lists on LOAD_APPS and asks no more
		runFor(20000);
		assertArrayEquals(new int[] { mail }, engine.get().workerThread.forceEnableApps);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void askMeLaterKeepsTheAppInTheTrainingListAndTheProfilesExtraAnswersShow() {
		int game = "com.example.game".hashCode();
		Database.putIntArray(-2031133100, new int[] { game });
		AppTraining training = start(AppTraining.class, new Intent().putExtra("pname", game).putExtra("label", "Game").putExtra("ext", true));
		assertEquals(View.VISIBLE, training.findViewById(R.id.traininglevel5).getVisibility());
		training.findViewById(R.id.traininglevel0).performClick();
		assertTrue(training.isFinishing());
		assertArrayEquals(new int[] { game }, Database.getIntArray(-2031133100));
		assertNull(broadcast("com.bravalia.juicedefender.action.LOAD_APPS"));
		training = start(AppTraining.class, new Intent().putExtra("pname", game).putExtra("label", "Game").putExtra("ext", false));
		assertEquals(View.GONE, training.findViewById(R.id.traininglevel5).getVisibility());
	}

	@Test
	public void dismissingTheLockRearmsTheEnginesLockTimeout() {
		// Ultimate's device lock, with the lock screen when the screen goes off
		App.level = 3;
		Database.putBoolean(-1840144704, true);
		Database.putBoolean(1450549467, true);
		startEngine();
		engine();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		runFor(2000);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(Lock.class.getName(), shown.getComponent().getClassName());
		assertEquals(5000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", 0));
		assertTrue(Database.getBoolean(-1715858201));

		Lock lock = start(Lock.class, shown);
		lock.findViewById(R.id.lock).performClick();
		assertTrue(lock.isFinishing());
		runFor(1000);
		assertFalse(Database.getBoolean(-1715858201));
		assertEquals(engine.get().lockTimeoutMs, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", 0));
	}

	@Test
	public void theNotificationOpensTheLauncherOfTheEditionWhichOpensTheSettings() {
		App.level = 3;
		startEngine();
		engine();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent opened = shadowOf(shadowOf(notifications).getNotification(8942).contentIntent).getSavedIntent();
		assertEquals(LauncherUltimate.class.getName(), opened.getComponent().getClassName());
		Activity launcher = start(LauncherUltimate.class, opened);
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void setMinBrightnessStoresTheChoiceAndBrightensWhenTheScreenGoesOff() {
		SetMinBrightness screen = start(SetMinBrightness.class, new Intent());
		SeekBar bar = (SeekBar) screen.findViewById(R.id.minbrightness);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
		assertEquals(5, Database.getInt(-767243167));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0.1F, screen.getWindow().getAttributes().screenBrightness, 0.001F);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
		assertEquals(0.01F, screen.getWindow().getAttributes().screenBrightness, 0.001F);
		assertEquals(0x99000000, ((ColorDrawable) screen.findViewById(R.id.minbrightnesslayer).getBackground()).getColor());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.4F, screen.getWindow().getAttributes().screenBrightness, 0.001F);
		assertEquals(1, Database.getInt(-767243167));
	}

	@Test
	public void installerFixLiftsTheDimmingWhileTheInstallerRuns() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/app.apk"), "application/vnd.android.package-archive");
		ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("file");
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		InstallerFix fix = start(InstallerFix.class, view);
		assertTrue(broadcast("com.bravalia.juicedefender.action.DISABLE_BRIGHTNESS") != null);
		Intent forwarded = shadowOf(fix).getNextStartedActivityForResult().intent;
		assertEquals(installer, forwarded.getComponent());
		assertEquals(view.getData(), forwarded.getData());
		assertNull(broadcast("com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS"));
		shadowOf(fix).receiveResult(forwarded, Activity.RESULT_CANCELED, null);
		assertTrue(broadcast("com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS") != null);
		assertTrue(fix.isFinishing());
	}
}
