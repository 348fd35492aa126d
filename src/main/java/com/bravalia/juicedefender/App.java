package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class App extends Application {

	private static final String logTag = "JuiceDefender.App";
	protected static boolean enabled;
	protected static final boolean beta = false;
	protected static int level = 1;
	private Thread.UncaughtExceptionHandler previousHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		enabled = Database.start(this);
		// Fresh install (no backup of its own yet): the reinstall state comes back from the sdcard backup
		if (enabled && BackupUtil.getBackupTimestamp(this) == 0L) {
			BackupUtil.restoreFromSdcard(this);
			BackupUtil.restoreSettings(this, false, true);
		}
		if (enabled) {
			applyAppOps(this, System.currentTimeMillis());
		}
	}

	protected static void reportError(Throwable e) {
		Log.e(logTag, "Error", e);
		if (enabled) {
			Database.logError(logTag, Log.getStackTraceString(e));
		}
	}

	protected static void handleException(App app, IOException e) {
		Log.e(logTag, "Log or settings write failed", e);
	}

	// the engine runs while set: the Service sets it when it starts and clears it when destroyed
	private static volatile boolean running;
	private static final Locale systemLocale = Locale.getDefault();
	// key "language": 0 follows the system, else an index into these locales
	private static final String[] languages = { "", "en" };

	protected static boolean getRunning() {
		return running;
	}

	protected static void setRunning() {
		running = true;
	}

	protected static void clearRunning() {
		running = false;
	}

	protected static void applyLocale(Context context, boolean force) {
		int language = Database.getInt(-1613589672);
		if (language == 0 && !force) {
			return;
		}
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = language > 0 && language < languages.length ? new Locale(languages[language]) : systemLocale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	static void handleCrash(App app, Throwable ex) {
		Database.logError(logTag, "Crash: " + Log.getStackTraceString(ex));
		Database.flushLog();
		if (app.previousHandler != null) {
			app.previousHandler.uncaughtException(Thread.currentThread(), ex);
		}
	}

	// Paid levels: an unlocker package signed like this app gives its level while the licence result is valid
	private static final String[] unlockers = { "com.bravalia.juicedefender.plus", "com.bravalia.ultimatejuice", "com.latedroid.juicedefender.redeem" };
	private static final int[] unlockerLevels = { 2, 3, 3 };
	protected static String selectedMethod;
	protected static final byte[] key = { 80, 72, -77, -46, 109, -19, -24, 41, -14, 73, -6, -12, -84, 45, 13, -68, -18, -59, -84, -45 };
	protected static LicenseChecker task;

	static void applyAppOps(Context context, long now) {
		PackageManager pm = context.getPackageManager();
		int paidLevel = 1;
		selectedMethod = null;
		for (int i = 0; i < unlockers.length; i++) {
			if (unlockerLevels[i] > paidLevel && pm.checkSignatures(context.getPackageName(), unlockers[i]) == PackageManager.SIGNATURE_MATCH) {
				paidLevel = unlockerLevels[i];
				selectedMethod = unlockers[i];
			}
		}
		if (selectedMethod != null && task == null) {
			try {
				task = new LicenseChecker(context, selectedMethod, new SleepLimiter(context, new ClientConfig(key, selectedMethod,
						Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))), "");
				task.checkLicense(new LicenseResultCallback(now));
			} catch (IllegalArgumentException e) {
				reportError(e);
				new LicenseResultCallback(now).onStateChanged(6);
			}
		}
		// A licence result of 5 sets 1171183387 to its time (-321617621) + 2258475450; each network error (13) adds 3182733,
		// any other refusal takes a different amount off or sets 5: the licence holds while only network errors followed
		long sinceOk = Database.getLong(1171183387) - Database.getLong(-321617621) - 2258475450L;
		level = (sinceOk >= 0 && sinceOk % 3182733L == 0) ? paidLevel : 1;
		Database.logInfo(logTag, "Level " + level + " (" + selectedMethod + ", licence result " + Database.getInt(-793063701)
				+ ", last OK " + Database.getLong(-321617621) + ")");
	}

	// The log goes where Database.start cleans it up next time, attached to an e-mail of the user's choice
	protected static void sendLogEmail(Activity activity, String chooserTitle, String subject, String body,
			String extra, boolean flag) {
		Database.flushLog();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		File copy = new File(Environment.getExternalStorageDirectory(), "jdlog.txt");
		try {
			FileChannel in = new FileInputStream(Database.getLogFile()).getChannel();
			try {
				FileChannel out = new FileOutputStream(copy).getChannel();
				try {
					in.transferTo(0, in.size(), out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copy));
		} catch (IOException e) {
			reportError(e);
		}
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	// Opens a feedback form (base64 of its form key) with the device's model, Android version, build,
	// JuiceDefender version, operator and level in the form's entries
	protected static void openFeedbackForm(Activity activity, String formKey, int[] entries) {
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String[] fields = { Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY, version,
				telephony.getNetworkOperatorName(), String.valueOf(level) };
		StringBuilder url = new StringBuilder("https://spreadsheets.google.com/viewform?formkey=")
				.append(Uri.encode(new String(Base64.decode(formKey, Base64.URL_SAFE))));
		for (int i = 0; i < entries.length && i < fields.length; i++) {
			url.append("&entry_").append(entries[i]).append('=').append(Uri.encode(fields[i]));
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
		} catch (ActivityNotFoundException e) {
			reportError(e);
		}
	}
}
