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
}
