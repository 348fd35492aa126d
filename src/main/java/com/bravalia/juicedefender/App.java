package com.bravalia.juicedefender;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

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

	static void access$000(App app, Throwable ex) {
		Database.logError(logTag, "Crash: " + Log.getStackTraceString(ex));
		Database.flushLog();
		if (app.previousHandler != null) {
			app.previousHandler.uncaughtException(Thread.currentThread(), ex);
		}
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
			FileChannel out = new FileOutputStream(copy).getChannel();
			in.transferTo(0, in.size(), out);
			in.close();
			out.close();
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
