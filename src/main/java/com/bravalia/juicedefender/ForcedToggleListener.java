package com.bravalia.juicedefender;

import android.view.View;
import android.view.View.OnClickListener;

final class ForcedToggleListener implements OnClickListener {
	private Controller controller;

	ForcedToggleListener(Controller controller) {
		this.controller = controller;
	}

	public final void onClick(View v) {
		SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
		AppInfo info = (AppInfo) controller.model.apps.get(holder.position);
		info.forcedOn = !info.forcedOn;
		// The toggle only sticks when the app is default-disabled and forcing is allowed;
		// otherwise switching it on is undone at once.
		info.forcedOn &= info.defaultDisabled && controller.model.forcingAllowed;
		controller.refresh();
	}
}
