/*
 * Caches a settings row's position, icon, texts and checkboxes so a list adapter can reuse them.
 */
package com.bravalia.juicedefender;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SettingsViewHolder {
	SettingsViewHolder() {
	}

	int position;
	ImageView iconView;
	TextView titleView, summaryView;
	CheckBox wifiCheckBox, mobileCheckBox, btCheckBox, syncCheckBox;
	CheckBox forcedCheckBox;
}
