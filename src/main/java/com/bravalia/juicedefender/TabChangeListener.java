package com.bravalia.juicedefender;

import com.bravalia.widgets.OnTabChangeListener;

final class TabChangeListener implements OnTabChangeListener {
	private Main main;
	TabChangeListener(Main main) { this.main = main; }

	@Override
	public final void onTabSelected(int index) {
		Database.putInteger(-1088953476, Integer.valueOf(index));
		main.refreshControls();
	}
}
