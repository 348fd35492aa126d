package com.bravalia.juicedefender;

import android.app.Application;
import android.util.Log;

import java.io.IOException;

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

	static void access$000(App app, Throwable ex) {
		Database.logError(logTag, "Crash: " + Log.getStackTraceString(ex));
		Database.flushLog();
		if (app.previousHandler != null) {
			app.previousHandler.uncaughtException(Thread.currentThread(), ex);
		}
	}
}
