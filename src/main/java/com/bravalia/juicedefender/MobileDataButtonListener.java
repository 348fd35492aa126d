package com.bravalia.juicedefender;

import android.view.View;

final class MobileDataButtonListener implements View.OnClickListener {
	private MobileDataBox box;
	MobileDataButtonListener(MobileDataBox box) {
		this.box = box;
	}

	public final void onClick(View button) {
		WidgetRule rule = (WidgetRule) button.getTag();
		for (RuleCondition c : rule.conditions) {
			c.apply();
		}
		if (rule.handler != null) {
			try {
				rule.handler.invoke(box, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
