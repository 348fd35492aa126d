package com.bravalia.juicedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.widgets.RangeBar;
import com.bravalia.widgets.TabHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static final String SERVICE_USER = "com.bravalia.juicedefender.action.SERVICE_USER";
	private Application app;
	private int level;

	@Before
	public void freshSettings() {
		app = RuntimeEnvironment.getApplication();
		level = App.level;
		Database.clearPrefCache();
	}

	@After
	public void restoreLevel() {
		App.level = level;
	}

	private Main launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Main.class, launcher).setup().get();
	}

	private Main launch(int profile) {
		Database.putBoolean("introagreed".hashCode(), true);
		Database.putInteger("profile".hashCode(), profile);
		return launch();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The view bound by a tag of this kind whose handler, or first condition's key (and value, unless -1), is name
	private static View find(View view, char kind, String name, int value) {
		if (view.getTag() instanceof WidgetRule) {
			WidgetRule rule = (WidgetRule) view.getTag();
			boolean named = name == null || rule.handler != null && rule.handler.getName().equals(name)
					|| rule.conditions != null && rule.conditions.length > 0 && rule.conditions[0].key == name.hashCode() && (value < 0 || rule.conditions[0].value == value);
			if (rule.kind == kind && named) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), kind, name, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(Main main, char kind, String name, int value) {
		return find(main.findViewById(R.id.root), kind, name, value);
	}

	private static String text(Main main, String formatter) {
		return ((TextView) find(main, 'v', formatter, -1)).getText().toString();
	}

	@Test
	public void firstRunShowsTheIntroAndNextAcceptsAndShowsTheTabs() {
		Main main = launch();
		assertNull(main.findViewById(R.id.root));
		long before = System.currentTimeMillis();
		main.findViewById(R.id.intronext).performClick();
		assertTrue(Database.getBoolean("introagreed".hashCode()));
		assertTrue(Database.getLong(2091722256) >= before + 4 * 24 * 3600000L);
		assertTrue(main.findViewById(R.id.root) instanceof TabHost);
		assertEquals("Version 1.0", text(main, "formatVersionString"));
	}

	@Test
	public void quitLeavesTheIntro() {
		Main main = launch();
		main.findViewById(R.id.introquit).performClick();
		assertTrue(main.isFinishing());
		assertFalse(Database.getBoolean("introagreed".hashCode()));
	}

	@Test
	public void choosingAProfileAndConfirmingStoresItAndRestartsTheService() {
		Main main = launch(1);
		find(main, 'r', "dochooseprofile", 3).performClick();
		assertEquals(1, Database.getInt("profile".hashCode()));
		find(main, 'r', "doChooseProfile", -1).performClick();
		assertEquals(3, Database.getInt("profile".hashCode()));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SERVICE_USER, service.getAction());
		assertEquals(Service.class.getName(), service.getComponent().getClassName());
		idle(2000);
		assertTrue(Database.getBoolean("masterenabled".hashCode()));
		assertTrue(main.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customizeLaysItsDefaultsWhenChosenAndKeepsTheUsersChoicesThen() {
		Main main = launch(1);
		Database.putBoolean("syncenabled".hashCode(), false);
		find(main, 'r', "dochooseprofile", 4).performClick();
		find(main, 'r', "doChooseProfile", -1).performClick();
		assertTrue(Database.getBoolean("syncenabled".hashCode()));
		main = launch();
		find(main, 'c', "syncenabled", -1).performClick();
		assertFalse(Database.getBoolean("syncenabled".hashCode()));
		launch();
		assertEquals(4, Database.getInt("profile".hashCode()));
		assertFalse(Database.getBoolean("syncenabled".hashCode()));
	}

	@Test
	public void checkBoxRadioAndRangeBarChangeTheirKeysAndStatusTexts() {
		Main main = launch(5);
		assertFalse(text(main, "formatStatusControls").contains("Data"));
		find(main, 'c', "dataenabled", -1).performClick();
		assertTrue(Database.getBoolean("dataenabled".hashCode()));
		assertTrue(text(main, "formatStatusControls").startsWith("Data"));

		find(main, 'c', "scheduleenabled", -1).performClick();
		find(main, 'r', "schedulefrequency", 1800000).performClick();
		assertEquals(1800000, Database.getInt("schedulefrequency".hashCode()));
		assertEquals("Schedule 30m", text(main, "formatStatusSchedules"));

		find(main, 'c', "trafficenabled", -1).performClick();
		RangeBar bar = (RangeBar) find(main, 'b', "trafficthreshold", -1);
		int expected = Database.getInt("trafficthreshold".hashCode()) + 5;
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(expected, Database.getInt("trafficthreshold".hashCode()));
		assertTrue(text(main, "formatTraffic").startsWith(expected + " KB"));
	}

	@Test
	public void theHelpToggleShowsAndHidesHelp() {
		Main main = launch(5);
		View title = find(main, 't', null, -1);
		View help = ((ViewGroup) title.getParent()).getChildAt(((ViewGroup) title.getParent()).indexOfChild(title) + 1);
		assertEquals(View.GONE, help.getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		find(main, 'c', "showhelp", -1).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
	}

	@Test
	public void theHomeNetworkPickerStoresTheChosenSsid() {
		App.level = 3;
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
		Database.putBoolean("timeoutenabled".hashCode(), true);
		Main main = launch(5);
		find(main, 'r', "pickHomeNetwork", -1).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(Database.getBoolean("timeouthomeenabled".hashCode()));
		assertEquals("Home", Database.getString("timeouthomenetwork".hashCode()));
		assertEquals("Home", text(main, "formatHomeNetwork"));
	}

	private void enterPassword(Main main, String password) {
		find(main, 'c', "smsdisable", -1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.smspassword);
		field.setText(password);
		find((View) field.getParent(), 'r', "confirmPassword", -1).performClick();
		assertEquals(password, Database.getString("smspw".hashCode()));
	}

	@Test
	public void theSmsPasswordEnablesTheReceiverThatSwitchesJuiceDefenderOff() {
		App.level = 3;
		Main main = launch(5);
		ComponentName receiver = new ComponentName(app, SmsReceiver.class);
		enterPassword(main, "abc");
		assertFalse(Database.getBoolean("smsdisable".hashCode()));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		enterPassword(main, "secret");
		assertTrue(Database.getBoolean("smsdisable".hashCode()));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

		// GSM SMS-DELIVER PDUs from +1234567890 with the texts "hello", then "off secret now"
		Database.putBoolean("masterenabled".hashCode(), true);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(sms("00040B912143658709F100002110102143650005E8329BFD06"));
		idle(0);
		assertTrue(Database.getBoolean("masterenabled".hashCode()));
		assertNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(sms("00040B912143658709F10000211010214365000E6FB319342F8FE5653AC8FDBE03"));
		idle(0);
		assertFalse(Database.getBoolean("masterenabled".hashCode()));
		assertEquals(SERVICE_USER, shadowOf(app).getNextStartedService().getAction());
	}

	private static Intent sms(String hex) {
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu });
	}

	@Test
	public void theRateDialogsThreeAnswersSetTheirDates() {
		Main main = launch(5);
		// Ask later, Nah, Sure
		long[] delays = { 5 * 24 * 3600000L, 12096000000L, 62899200000L };
		int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
		for (int i = 0; i < 3; i++) {
			Database.putBoolean(-938102371, false);
			long before = System.currentTimeMillis();
			find(main, 'r', "rateOnMarket", -1).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[i]).performClick();
			idle(0);
			long next = Database.getLong(2091722256);
			assertTrue(next >= before + delays[i] && next <= System.currentTimeMillis() + delays[i]);
			assertEquals(i > 0, Database.getBoolean(-938102371));
		}
	}

	@Test
	public void aDeclinedUpgradePromptWaitsLongerForEachTimeItWasShown() {
		App.level = 1;
		long now = System.currentTimeMillis();
		Database.putBoolean("masterenabled".hashCode(), true);
		Database.putInteger("stats".hashCode(), 200);
		Database.putLong("laststats".hashCode(), now);
		Database.putLong(1698226268, now - 10 * 60000L);
		launch(1);
		assertEquals(1, Database.getInt("upgradeasked".hashCode()));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 'r', "dismissUpgrade", -1).performClick();
		assertTrue(Database.getLong(1173892944) >= now + 20 * 24 * 3600000L);
	}

	@Test
	public void weekendRulesWithNoDayTickedShowTheirSchedules() {
		App.level = 3;
		Database.putBoolean("weenabled".hashCode(), true);
		Database.putBoolean("wenightenabled".hashCode(), true);
		Main main = launch(5);
		assertTrue(text(main, "formatStatusSchedulesWeekend").startsWith(main.getString(R.string.night)));
	}

	@Test
	public void ruleConditionsCompareTheStoredValue() {
		Database.putInteger("t".hashCode(), 3);
		assertTrue(new RuleCondition("t=3").matches());
		assertFalse(new RuleCondition("t!3").matches());
		assertFalse(new RuleCondition("t{3").matches());
		assertTrue(new RuleCondition("t}2").matches());
		assertTrue(new RuleCondition("t@9").matches());
	}

	private static View tagged(Context context, String tag, View... children) {
		View view = children.length == 0 ? new CheckBox(context) : new LinearLayout(context);
		for (View child : children) {
			((ViewGroup) view).addView(child);
		}
		view.setTag(tag);
		return view;
	}

	@Test
	public void groupsAreAndsOfOrsAndLevelsLockControls() {
		Main main = launch(5);
		View shown = tagged(main, "$w,,,a=1|b=1:c=1");
		View enabled = tagged(main, "$w,,a=1|b=1:c=1");
		View plus = tagged(main, "$cc,x=1");
		View ultimate = tagged(main, "$ccc,x=1");
		View root = tagged(main, "$g,", shown, enabled, plus, ultimate);
		App.level = 2;
		UiController controller = new UiController(main, root);
		Database.putInteger("c".hashCode(), 1);
		Database.putInteger("b".hashCode(), 1);
		controller.refresh();
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertTrue(enabled.isEnabled());
		assertTrue(plus.isEnabled());
		assertFalse(ultimate.isEnabled());
		Database.putInteger("c".hashCode(), 0);
		controller.refresh();
		assertEquals(View.GONE, shown.getVisibility());
		assertFalse(enabled.isEnabled());
		App.level = 3;
		controller.refresh();
		assertTrue(ultimate.isEnabled());
	}
}
