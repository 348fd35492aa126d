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
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Database.clearPrefCache();
		App.level = 1;
	}

	// Classes that compile only together with Main and Service are named, so that this file compiles before they land
	private static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName("com.bravalia.juicedefender." + name);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void publish(int icon, String cause, int data, int wifi, int ntmode, int wimax, int bt) {
		Database.putInteger(113125744, icon);
		Database.putString(-793663918, cause);
		Database.putInteger(112975009, data);
		Database.putInteger(113548300, wifi);
		Database.putInteger(1498447776, ntmode);
		Database.putInteger(116074, wimax);
		Database.putInteger(117513, bt);
	}

	private static int level(View widget, int id) {
		return ((ImageView) widget.findViewById(id)).getDrawable().getLevel();
	}

	private Intent nextStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("com.bravalia.juicedefender.Service", intent.getComponent().getClassName());
		assertEquals("com.bravalia.juicedefender.action.SERVICE_USER", intent.getAction());
		assertTrue(Math.abs(intent.getLongExtra("time", 0) - System.currentTimeMillis()) < 10000);
		return intent;
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void eachWidgetAddedThroughItsConfigureScreenDrawsThePublishedStateAndRedrawsOnUpdate() throws Exception {
		Object[][] widgets = {
				{ "Widget", WidgetConfirm.class, R.layout.widget, "com.bravalia.juicedefender.action.WIDGET_UPDATE", 113125744 },
				{ "Widget2x1", Widget2x1Confirm.class, R.layout.widget2x1, "com.bravalia.juicedefender.action.WIDGET_UPDATE", 113125744 },
				{ "DataWidget", DataWidgetConfirm.class, R.layout.datawidget, "com.bravalia.juicedefender.action.DATAWIDGET_UPDATE", 112975009 },
				{ "NetworkModeWidget", NetworkModeWidgetConfirm.class, R.layout.ntmodewidget, "com.bravalia.juicedefender.action.NTMODEWIDGET_UPDATE", 1498447776 } };
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		for (Object[] widget : widgets) {
			publish(0, "", 0, 0, 0, 0, 0);
			int id = manager.createWidget(type((String) widget[0]).asSubclass(AppWidgetProvider.class), (Integer) widget[2]);
			publish(32, "Screen", 1, 2, 4, 5, 3);
			Activity confirm = start(((Class<?>) widget[1]).asSubclass(Activity.class), new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			confirm.findViewById(R.id.widgetconfirm).performClick();
			idle();
			assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
			assertEquals(id, shadowOf(confirm).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			assertTrue(confirm.isFinishing());
			View view = manager.getViewFor(id);
			assertEquals(Database.getInt((Integer) widget[4]), level(view, R.id.widgeticon));
			assertEquals("Screen", ((TextView) view.findViewById(R.id.widgetcause)).getText().toString());

			// The service publishes a new state and sends the widget's update action
			publish(21, "Night", 2, 1, 2, 1, 1);
			app.sendBroadcast(new Intent((String) widget[3]));
			idle();
			view = manager.getViewFor(id);
			assertEquals(Database.getInt((Integer) widget[4]), level(view, R.id.widgeticon));
			assertEquals("Night", ((TextView) view.findViewById(R.id.widgetcause)).getText().toString());
			if (widget[1] == Widget2x1Confirm.class) {
				int[] states = { level(view, R.id.widgetdata), level(view, R.id.widgetwifi), level(view, R.id.widgetntmode), level(view, R.id.widget4g),
						level(view, R.id.widgetbt) };
				assertArrayEquals(new int[] { 2, 1, 2, 1, 1 }, states);
			}
		}
	}

	@Test
	public void aWidgetSetsItsPresentKeyWhileOnTheHomeScreen() throws Exception {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		int id = manager.createWidget(type("DataWidget").asSubclass(AppWidgetProvider.class), R.layout.datawidget);
		assertTrue(Database.getBoolean(1053564557));
		manager.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(Database.getBoolean(1053564557));
	}

	@Test
	public void theDataWidgetOpensItsBoxWhichTurnsDataControlOffAndOn() throws Exception {
		Database.putBoolean(-460486569, true);
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		int id = manager.createWidget(type("DataWidget").asSubclass(AppWidgetProvider.class), R.layout.datawidget);
		manager.getViewFor(id).findViewById(R.id.widgeticon).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("com.bravalia.juicedefender.MobileDataBox", opened.getComponent().getClassName());

		Activity box = start(type("MobileDataBox").asSubclass(Activity.class), opened);
		CheckBox control = (CheckBox) box.findViewById(R.id.mobiledatacontrol);
		assertTrue(control.isChecked());
		control.performClick();
		assertFalse(Database.getBoolean(-460486569));
		nextStartedService();
		control.performClick();
		assertTrue(Database.getBoolean(-460486569));
		assertTrue(control.isChecked());
		nextStartedService();

		// Keeping data off goes through the confirmation
		box.findViewById(R.id.mobiledatadisable).performClick();
		assertEquals(ConfirmDisable.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmDisableSendsTheToggleAndTheReceiverRecordsTheTag() throws Exception {
		ConfirmDisable confirm = start(ConfirmDisable.class, new Intent());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent toggle = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA", toggle.getAction());
		assertEquals("disabled", toggle.getStringExtra("mobiledata"));
		assertTrue(confirm.isFinishing());
		assertArrayEquals(new String[] { "Widget" }, Database.getStringArray(1543591513));
		assertEquals(1, Database.getInt(497929868));
		nextStartedService();

		// "Don't ask again" sends it too, and the next time nothing is asked
		start(ConfirmDisable.class, new Intent());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(Database.getBoolean(1759133135));
		ShadowAlertDialog.reset();
		shadowOf(app).clearBroadcastIntents();
		assertTrue(start(ConfirmDisable.class, new Intent()).isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void cancellingConfirmDisableOnlyRedrawsTheWidgets() {
		for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, 0 }) {
			ConfirmDisable confirm = start(ConfirmDisable.class, new Intent());
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (which == 0) {
				dialog.cancel();
			} else {
				dialog.getButton(which).performClick();
			}
			idle();
			assertTrue(confirm.isFinishing());
			assertEquals(0, Database.getStringArray(1543591513).length);
			assertFalse(broadcastActions().contains("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA"));
			assertTrue(broadcastActions().contains("com.bravalia.juicedefender.action.DATAWIDGET_UPDATE"));
			assertNull(shadowOf(app).getNextStartedService());
			shadowOf(app).clearBroadcastIntents();
		}
	}

	private void toggle(String tag, String state) {
		app.sendBroadcast(new Intent("com.bravalia.juicedefender.action.TOGGLE_MOBILE_DATA").putExtra("mobiledata", state).putExtra("tag", tag));
		idle();
		nextStartedService();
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
	public void quickBoxChangesAControlAndRestartsTheService() throws Exception {
		Database.putBoolean(1836207775, true);
		Activity box = start(type("QuickBox").asSubclass(Activity.class), new Intent());
		CheckBox data = (CheckBox) box.findViewById(R.id.quickdata);
		assertFalse(data.isChecked());
		data.performClick();
		assertTrue(Database.getBoolean(-460486569));
		nextStartedService();

		CheckBox on = (CheckBox) box.findViewById(R.id.quickon);
		assertTrue(on.isChecked());
		box.findViewById(R.id.quickoff).performClick();
		assertFalse(Database.getBoolean(1836207775));
		assertFalse(on.isChecked());
		nextStartedService();
		// Ultimate controls stay locked below that level
		assertFalse(box.findViewById(R.id.quickbt).isEnabled());
	}

	@Test
	public void appTrainingPutsTheAnswerInTheAppListsAndReloadsThem() {
		int app1 = "com.example.mail".hashCode(), app2 = "com.example.game".hashCode();
		Database.putIntArray(-2031133100, app1 < app2 ? new int[] { app1, app2 } : new int[] { app2, app1 });
		Intent ask = new Intent().putExtra("pname", app1).putExtra("label", "Mail").putExtra("ext", false);
		AppTraining training = start(AppTraining.class, ask);
		assertEquals(View.GONE, training.findViewById(R.id.traininglevel4).getVisibility());
		training.findViewById(R.id.traininglevel1).performClick();
		assertTrue(training.isFinishing());
		assertArrayEquals(new int[] { app1 }, Database.getIntArray(-751669027));
		assertArrayEquals(new int[] { app2 }, Database.getIntArray(-2031133100));
		assertEquals("Mail", Database.getString(app1));
		assertEquals("com.bravalia.juicedefender.action.LOAD_APPS", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// "Ask me later" keeps the app in the training list
		shadowOf(app).clearBroadcastIntents();
		training = start(AppTraining.class, new Intent().putExtra("pname", app2).putExtra("label", "Game").putExtra("ext", true));
		assertEquals(View.VISIBLE, training.findViewById(R.id.traininglevel4).getVisibility());
		training.findViewById(R.id.traininglevel0).performClick();
		assertArrayEquals(new int[] { app2 }, Database.getIntArray(-2031133100));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void dismissingTheLockTellsTheServiceAndClearsLockVisible() {
		Database.putBoolean(-1715858201, true);
		Lock lock = start(Lock.class, new Intent());
		lock.findViewById(R.id.lock).performClick();
		assertFalse(Database.getBoolean(-1715858201));
		assertEquals("com.bravalia.action.KEYGUARD_DISMISSED", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(lock.isFinishing());
	}
	@Test
	public void theUltimateLauncherOpensTheSettingsScreen() throws Exception {
		Activity launcher = start(type("LauncherUltimate").asSubclass(Activity.class), new Intent());
		assertEquals("com.bravalia.juicedefender.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void setMinBrightnessStoresTheChoiceAndBrightensWhenTheScreenGoesOff() throws Exception {
		Activity screen = start(type("SetMinBrightness").asSubclass(Activity.class), new Intent());
		SeekBar bar = (SeekBar) screen.findViewById(R.id.minbrightness);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
		assertEquals(5, Database.getInt(-767243167));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0.1F, screen.getWindow().getAttributes().screenBrightness, 0.001F);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
		assertEquals(0.01F, screen.getWindow().getAttributes().screenBrightness, 0.001F);
		assertEquals(0x99000000, ((ColorDrawable) screen.findViewById(R.id.minbrightnesslayer).getBackground()).getColor());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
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
		assertEquals(Arrays.asList("com.bravalia.juicedefender.action.DISABLE_BRIGHTNESS"), broadcastActions());
		Intent forwarded = shadowOf(fix).getNextStartedActivityForResult().intent;
		assertEquals(installer, forwarded.getComponent());
		assertEquals(view.getData(), forwarded.getData());
		shadowOf(fix).receiveResult(forwarded, Activity.RESULT_CANCELED, null);
		assertEquals("com.bravalia.juicedefender.action.ENABLE_BRIGHTNESS", broadcastActions().get(1));
		assertTrue(fix.isFinishing());
	}
}
