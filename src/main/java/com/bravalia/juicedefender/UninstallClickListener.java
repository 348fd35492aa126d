/*
 * On click, opens the system uninstall screen for the given package through the DELETE action and
 * a package: URI, then finishes the Main activity.
 */
package com.bravalia.juicedefender;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UninstallClickListener implements View.OnClickListener {

	UninstallClickListener(Main main, String package_name) {
		activity = main;
		this.package_name = package_name;
	}

	private Main activity;
	private final String package_name;

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + package_name)));
		activity.finish();
	}
}
