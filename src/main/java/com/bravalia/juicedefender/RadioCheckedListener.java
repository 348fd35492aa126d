/*
 * Enables the given check box as soon as any button in the group is checked; nothing here disables
 * it again.
 */
package com.bravalia.juicedefender;

import android.widget.CheckBox;
import android.widget.RadioGroup;

final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final CheckBox checkBox;
	
	RadioCheckedListener(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int id) {
		checkBox.setEnabled(true);
	}
}
