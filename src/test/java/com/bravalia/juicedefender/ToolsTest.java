package com.bravalia.juicedefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static final int profile = -309425751;
	private static final int introagreed = 366921892;

	// Database's pref cache is static and outlives each test's Application: a new process starts without it
	@Before
	public void freshProcess() {
		Database.clearPrefCache();
	}

	// Runs the main looper until the program has started an activity (a worker thread posts it)
	private static Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 2400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("nothing started");
	}

	// Main past its intro, as for a user who has agreed to it
	private static Main agreedMain() {
		Database.putBoolean(introagreed, true);
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static Intent mailIn(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	private static String attachedLog(Intent mail) throws IOException {
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jdlog.txt").getPath(), log.getPath());
		return new String(Files.readAllBytes(new File(log.getPath()).toPath()));
	}

	@Test
	public void aBackupRestoredBringsAChangedSettingBack() {
		App app = (App) RuntimeEnvironment.getApplication();
		Database.putInteger(profile, 4);
		BackupUtil.backupSettings(app, true, true);
		Database.putInteger(profile, 2);
		BackupUtil.restoreSettings(app, false, false);
		assertEquals(4, Database.getInt(profile));
	}

	@Test
	public void aRestoreWithoutBackupChangesNothing() {
		App app = (App) RuntimeEnvironment.getApplication();
		Database.putInteger(profile, 2);
		BackupUtil.restoreSettings(app, true, false);
		assertEquals(2, Database.getInt(profile));
	}

	@Test
	public void aFreshInstallStartsWithTheReinstallStateOfTheSdcardBackup() {
		App app = (App) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Database.putBoolean(introagreed, true);
		Database.putInteger(profile, 4);
		BackupUtil.backupSettings(app, true, false);
		// Reinstalled: the app's files are gone, the sdcard keeps its copy
		new File(app.getFilesDir(), "backup").delete();
		for (File pref : app.getDir("fastprefs", 0).listFiles()) {
			pref.delete();
		}
		Database.closeDatabase();
		Database.clearPrefCache();
		app.onCreate();
		assertTrue(Database.getBoolean(introagreed));
		assertEquals(0, Database.getInt(profile));
	}

	@Test
	public void sendLogOpensTheChooserWithTheLogAttached() throws IOException {
		Main main = agreedMain();
		main.sendLog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = mailIn(shadowOf(main).getNextStartedActivity());
		assertEquals("[LOG] JuiceDefender", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(attachedLog(mail).contains("Debug log sent to the developer"));
	}

	@Test
	public void theInfoGatheringToolMailsItsReport() throws Exception {
		IGT igt = Robolectric.buildActivity(IGT.class).setup().get();
		igt.findViewById(R.id.startbox).performClick();
		Intent mail = mailIn(awaitStarted(igt));
		assertEquals("Mobile data:-1 - JuiceDefender", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.startsWith("Task: Mobile data\nDevice: "));
		assertTrue(report, report.contains("\nData method: "));
		assertNotNull(attachedLog(mail));
	}

	@Test
	public void aospSetupWithoutRootEndsInTheSendLogOffer() throws InterruptedException {
		Main main = agreedMain();
		// the probe at Main's start: a phone not known to work with the helper, which asks first
		Settings.Secure.putInt(main.getContentResolver(), "adb_enabled", 1);
		main.setupAosp();
		assertEquals(main.getString(R.string.setupaospforcedprompt), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Database.putInteger(1558608648, 10);
		main.setupAosp();
		AlertDialog offer = null;
		for (int i = 0; i < 2400 && offer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && main.getString(R.string.setupaospsendlog).equals(String.valueOf(shadowOf(latest).getMessage()))) {
				offer = latest;
			}
			Thread.sleep(25);
		}
		assertNotNull(offer);
		assertEquals(10, Database.getInt(1558608648));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = mailIn(shadowOf(main).getNextStartedActivity());
		assertEquals("[LOG] AOSP helper installation error - JuiceDefender", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void cpuSetupStoresTheFrequenciesItReadAndNothingWithoutCpufreq() throws IOException {
		File sys = AospSetup.cpufreqDir;
		File cpufreq = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cpufreq");
		AospSetup.cpufreqDir = cpufreq;
		try {
			Main main = agreedMain();
			new ReloadRunnable(main).run();
			assertFalse(Database.getBoolean(523657946));
			assertEquals(0, Database.getIntArray(508035155).length);

			cpufreq.mkdirs();
			FileWriter out = new FileWriter(new File(cpufreq, "scaling_available_frequencies"));
			out.write("960000 245760 600000 \n");
			out.close();
			out = new FileWriter(new File(cpufreq, "scaling_available_governors"));
			out.write("ondemand performance\n");
			out.close();
			new ReloadRunnable(main).run();
			assertTrue(Database.getBoolean(523657946));
			assertArrayEquals(new int[] { 245760, 600000, 960000 }, Database.getIntArray(508035155));
			assertArrayEquals(new String[] { "ondemand", "performance" }, Database.getStringArray(986246989));
		} finally {
			AospSetup.cpufreqDir = sys;
		}
	}
}
