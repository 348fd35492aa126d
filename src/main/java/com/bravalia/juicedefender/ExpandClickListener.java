/*
 * Toggles the help panel that follows the tapped view in its parent layout, doing nothing while
 * Main shows help. The panel is recognized by a rule tag of kind 'h'.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

final class ExpandClickListener implements View.OnClickListener {
	private Main main;
	
	ExpandClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View v) {
		if (!main.showHelp) {
			main.scrollToAnchor(v);
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup grp = (ViewGroup)parent;
				int idx = grp.indexOfChild(v);
				// getChildAt returns null past the last child, which the null check below handles.
				v = grp.getChildAt(idx + 1);
				if (v != null) {
					WidgetRule rule = (WidgetRule)v.getTag();
					if (rule != null && rule.kind == 'h') {
						boolean visible = v.getVisibility() == View.VISIBLE;
						v.setVisibility(visible ? View.GONE : View.VISIBLE);
						// Scrolls only when the panel has just become visible.
						if (!visible) {
							main.scrollToAnchor(v);
						}
					}
				}
			}
		}
	}
}
