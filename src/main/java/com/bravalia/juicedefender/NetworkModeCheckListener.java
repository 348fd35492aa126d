package com.bravalia.juicedefender;

import android.view.View;
import android.widget.CheckBox;

final class NetworkModeCheckListener implements View.OnClickListener {
    private NetworkModeBox box;

    NetworkModeCheckListener(NetworkModeBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View v) {
        WidgetRule rule = (WidgetRule) v.getTag();
        boolean isChecked = ((CheckBox) v).isChecked();
        for (RuleCondition action : rule.conditions) {
            action.store(Math.max(0, isChecked ? action.value : 1 - action.value));
        }
        if (rule.handler != null) {
            try {
                rule.handler.invoke(box, new Object[] {});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
