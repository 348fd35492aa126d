package com.bravalia.juicedefender;

import android.view.View;
import android.view.View.OnClickListener;

final class LevelCycleListener implements OnClickListener {

	private Controller controller;

	LevelCycleListener(Controller controller) {
		this.controller = controller;
	}

	public final void onClick(View v) {
		SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
		AppInfo info = (AppInfo) controller.model.apps.get(holder.position);
		// category 100 is fixed; others cycle through 1..4
		if (info.category != 100) {
			int newCategory = (info.category + 1) % 4;
			// Mapping a zero remainder to 4 keeps the range 1..4: 1→2, 2→3, 3→(4%4=0)→4, and
			// 4→(5%4)=1.
			if (newCategory == 0) {
				newCategory = 4;
			}
			info.category = newCategory;
			controller.refresh();
		}
	}
}
