/*
 * Stores user edits on a range bar into its rule's conditions and refreshes the value view placed
 * just before the bar. Only changes made by the user are stored. Selecting the bar refreshes all
 * controls and scrolls to it.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravalia.widgets.RangeBar;

final class RangeBarListener implements com.bravalia.widgets.RangeBarListener {
	private Main main;
	
	RangeBarListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onRangeBarChanged(RangeBar rb, int[] values, boolean fromUser) {
		if (fromUser) {
			WidgetRule rule = (WidgetRule)rb.getTag();
			// Extra values or extra conditions are ignored: three values and two conditions store
			// only the first two.
			for (int i = 0; i < Math.min(values.length, rule.conditions.length); i++) {
				rule.conditions[i].store(values[i]);
			}
			
			ViewParent parent = rb.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup grp = (ViewGroup)parent;
				int idx = grp.indexOfChild(rb);
				// For a bar at index 0 this asks for child -1, which getChildAt returns as null.
				View v = grp.getChildAt(idx - 1);
				if (v != null) {
					WidgetRule chkRule = (WidgetRule)v.getTag();
					if (chkRule != null && chkRule.kind == 'v') {
						main.uiHelper.updateView(v, true, 0);
					}
				}
			}
			
			main.serviceRestartPending = true;
		}
	}
	
	@Override
	public final void onRangeBarSelected(RangeBar rb) {
		main.refreshControls();
		main.scrollToAnchor(rb);
	}
}
