package com.bravalia.juicedefender;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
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

	static void access$000(App app, Throwable ex) {
		Database.logError(logTag, "Crash: " + Log.getStackTraceString(ex));
		Database.flushLog();
		if (app.previousHandler != null) {
			app.previousHandler.uncaughtException(Thread.currentThread(), ex);
		}
	}
}
