package com.bravalia.juicedefender;

import android.view.View;

final class MobileDataButtonListener implements View.OnClickListener {
	private MobileDataBox box;
	MobileDataButtonListener(MobileDataBox boxer) {
		box = boxer;
	}

	public final void onClick(View button) {
		WidgetRule rule1 = (WidgetRule) button.getTag();
		for (RuleCondition c : rule1.conditions) {
			c.apply();
		}
		if (rule1.handler != null) {
			try {
				rule1.handler.invoke(box, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
