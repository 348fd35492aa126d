/*
 * Uncaught-exception handler that prints the stack trace, then passes the application and the
 * throwable to App.handleCrash.
 */
package com.bravalia.juicedefender;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private App app;

	CrashHandler(App application) {
		app = application;
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		App.handleCrash(app, ex);
	}
}
