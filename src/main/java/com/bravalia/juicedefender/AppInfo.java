/*
 * Holds one app's package name, label and icon, plus flags for its category, activity and internet
 * permission and its enabled and forced state.
 */
package com.bravalia.juicedefender;

import android.graphics.drawable.Drawable;

final class AppInfo {
	int category;
	boolean hasActivity;
	boolean hasInternetPermission;
	Drawable icon;
	String label;
	String packageName;
	boolean defaultEnabled = true;
	boolean defaultDisabled = true;
	boolean forcedOn = false;
	boolean forcedOff = false;
	boolean fullGroups = false;
	
	public AppInfo(String packagename, String label, Drawable icon) {
		super();
		this.packageName = packagename;
		this.label = label;
		this.icon = icon;
		 // These repeat the field initializers, so a new instance has both default flags true and
		 // the other three false.
		 defaultEnabled = true;
		 defaultDisabled = true;
		 forcedOn = false;
		 forcedOff = false;
		 fullGroups = false;
	}

}
