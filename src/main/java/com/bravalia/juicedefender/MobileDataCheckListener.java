package com.bravalia.juicedefender;

import android.view.View;
import android.widget.CheckBox;

final class MobileDataCheckListener implements View.OnClickListener {
	private MobileDataBox box;
	MobileDataCheckListener(MobileDataBox box) {
		this.box = box;
	}

	public final void onClick(View button) {
		WidgetRule rule = (WidgetRule) button.getTag();
		boolean checked = ((CheckBox)button).isChecked();
		for (RuleCondition c : rule.conditions) {
			c.store(Math.max(0, (checked ? c.value : 1- c.value)));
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
