package com.bravalia.juicedefender;

import android.view.View;

final class QuickClickListener implements View.OnClickListener {
    private QuickBox box;

    QuickClickListener(QuickBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View v) {
        WidgetRule rule = (WidgetRule) v.getTag();
        for (RuleCondition action : rule.conditions) {
            action.apply();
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
