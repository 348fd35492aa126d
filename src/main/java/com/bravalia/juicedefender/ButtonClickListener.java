/*
 * Handles a tap on a rule button. It clears stats, applies each of the rule's conditions and marks
 * the service for restart. It then calls the rule's optional handler on Main, printing and
 * swallowing any exception, and finally refreshes and scrolls the controls.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	private Main main;
	
	ButtonClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View v) {
		Main.resetStats();
		WidgetRule rule = (WidgetRule)v.getTag();
		for (RuleCondition cond : rule.conditions) {
			cond.apply();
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
