package com.bravalia.juicedefender;

import android.graphics.drawable.Drawable;

final class SyncEntry {
	String label;
	String key;
	String summary;
	String subtitle;
	String[] tags;
	boolean system;
	boolean enabled;
	long timestamp;
	Drawable selectedIcon;
	String packageName;
	Drawable icon;
	boolean isGroup;
	boolean expanded;
	String authority;
	String accountName;
	String accountType;
	String accountTypeLabel;
	Drawable accountIcon;
	String[] packageNames;
	long frequency;
}
