/*
 * Click listener that flips the default-enabled flag of the app entry behind a clicked settings
 * row, then refreshes the controller.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.view.View.OnClickListener;

final class ItemCheckListener implements OnClickListener {
	private Controller controller;

	ItemCheckListener(Controller controller) {
		this.controller = controller;
	}

	public final void onClick(View v) {
		// The clicked view must carry a SettingsViewHolder tag, whose position indexes the model's
		// app list.
		SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
		AppInfo info = (AppInfo) controller.model.apps.get(holder.position);
		info.defaultEnabled = !info.defaultEnabled;
		controller.refresh();
	}
}
