package com.bravalia.juicedefender;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravalia.widgets.RangeBar;
import com.bravalia.widgets.RangeBarListener;

/*
 * Binds views whose tags hold rule strings to the stored state.
 * 
 * Each tagged view gets its tag replaced by a parsed rule. refresh() then updates the
 * enabled state, visibility, check state, range values and text of the views from their rules.
 * 
 * Group views ('a' and 'g') only parse and update their children once they are visible.
 * 
 * Listeners are looked up on the activity as public fields named checkListener, radioListener,
 * rangeListener, helpListener and selfHelpListener.
 */
public final class UiController {
	final Activity activity;
	boolean ready;
	private View root;
	
	public UiController(Activity activity, View root) {
		this.activity = activity;
		this.root = root;
		Class<? extends Activity> clazz = activity.getClass();
		// a missing field is skipped, any other failure stops the lookup
		try {
			try { checkListener =  (View.OnClickListener) clazz.getField("checkListener").get(activity); } catch (NoSuchFieldException ignore) { }
			try { radioListener =  (View.OnClickListener) clazz.getField("radioListener").get(activity); } catch (NoSuchFieldException ignore) { }
			try { rangeListener =  (RangeBarListener) clazz.getField("rangeListener").get(activity); } catch (NoSuchFieldException ignore) { }
			try { helpListener =  (View.OnClickListener) clazz.getField("helpListener").get(activity); } catch (NoSuchFieldException ignore) { }
			try { selfHelpListener =  (View.OnClickListener) clazz.getField("selfHelpListener").get(activity); } catch (NoSuchFieldException ignore) { }
		} catch (Exception e) { e.printStackTrace(); }

		ready = Database.getBoolean(-338238530);
		initView(root);
	}
	
	private final void initView(View root) {
		WidgetRule rule = null;
		if (root.getTag()!=null) {
			rule = new WidgetRule(this, (String)root.getTag(), root);
			root.setTag(rule);
		}
		if (rule == null || rule.children == null)
			return;

		if (rule.getVisibility() == View.VISIBLE) {
			rule.childrenInitialized = true;
			for (View child : rule.children) {
				initView(child);
			}
		}
	}
	public final void refresh() {
		ready = Database.getBoolean(-338238530);
		updateView(root, true, 0);
	}
	
	StringBuilder buffer = new StringBuilder();
	RangeBarListener rangeListener = null;
	View.OnClickListener checkListener = null;
	View.OnClickListener radioListener = null;
	View.OnClickListener helpListener = null;
	View.OnClickListener selfHelpListener = null;

	public final void updateView(View root, boolean enabled, int parentWeight) {
		WidgetRule rule = (WidgetRule) root.getTag();

		if (rule != null) {

			int tagWeight = Math.max(parentWeight, rule.tagLength);
			if ((App.level < tagWeight) || !rule.isEnabledByGroups()) {
				enabled = false;
			}
	
			if (root.isEnabled() != enabled) {
				root.setEnabled(enabled);
			}
			int visible = rule.getVisibility();
			if (visible != root.getVisibility())
				root.setVisibility(visible);
	
			switch (rule.kind) {
			case 'r':
				CheckBox check = (CheckBox) root;
				boolean checked = rule.allConditionsMet();
				if (check.isChecked() != checked)
					check.setChecked(checked);
				break;
			case 'c':
				check = (CheckBox) root;
				checked = rule.allConditionsMet();
				if (check.isChecked() != checked)
					check.setChecked(checked);
				break;
			case 'b':
				RangeBar rangeBar = (RangeBar) root;
				int loc = 0;
				for (RuleCondition c : rule.conditions) {
					int v = Database.getInt(c.key);
					rangeBar.setValue(loc++, v);
				}
				break;
			case 'g':
			case 'a':
				if (visible == View.VISIBLE) {
					if (!rule.childrenInitialized) {
						rule.childrenInitialized = true;
						for (View child : rule.children) {
							initView(child);
						}
					}
					for (View child : rule.children) {
						updateView(child, enabled, tagWeight);
					}
				}
				break;
			case 'v':
				if (rule.handler != null) {
					try {
						String text = (String) rule.handler.invoke(activity, new Object[] { rule.conditions });
						if (! text.equals(((TextView)root).getText()))
							((TextView)root).setText(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
			}
	
		}
	}
}
