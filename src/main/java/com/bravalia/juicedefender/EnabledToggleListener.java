package com.bravalia.juicedefender;

import android.view.View;
import android.view.View.OnClickListener;

final class EnabledToggleListener implements OnClickListener {
	private Controller controller;

	EnabledToggleListener(Controller controller) {
		this.controller = controller;
	}

	public final void onClick(View v) {
		SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
		AppInfo info = (AppInfo) controller.model.apps.get(holder.position);
		info.defaultDisabled = !info.defaultDisabled;
		// Forced-on survives only while the app stays default-disabled and forcing is allowed, so
		// re-enabling an app clears it.
		info.forcedOn &= info.defaultDisabled && controller.model.forcingAllowed;
		controller.refresh();
	}
}
