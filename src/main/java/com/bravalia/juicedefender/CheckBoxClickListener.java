/*
 * Handles a rule check box like a rule button, except that each condition stores a value derived
 * from the box state instead of being applied.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener {
	private Main main;
	
	CheckBoxClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View v) {
		Main.resetStats();
		WidgetRule rule = (WidgetRule)v.getTag();
		boolean isChecked = ((CheckBox)v).isChecked();
		for (RuleCondition cond : rule.conditions) {
			// Checked stores the condition's own value, and unchecked stores its complement
			// clamped at 0. So value 1 gives 0, value 0 gives 1, and value 3 gives 0 rather than
			// -2.
			cond.store(Math.max(0, isChecked ? cond.value : 1 - cond.value));
		}
		
		main.serviceRestartPending = true;
		if (rule.handler != null) {
			try {				
				rule.handler.invoke(main, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		main.refreshControls();
		main.scrollToAnchor(v);
	}
}
