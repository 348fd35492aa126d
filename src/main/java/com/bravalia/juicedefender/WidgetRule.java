/*
 * Parses a comma-separated spec that binds a view to the UI controller. In the first field, the
 * first character selects the view kind and the length gives a level compared with App.level. The
 * second field lists conditions that must all match. The third and fourth hold ':'-separated
 * groups of '|'-separated conditions that control enabling and visibility. The fifth names a
 * handler method on the activity. Specs that do not start with '$' are first passed through
 * decodeSpec, and the constructor applies state and listeners right away.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bravalia.widgets.RangeBar;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class WidgetRule {

	
	/**
	 * Every condition must match for allConditionsMet; this is null when the spec has fewer than
	 * two fields.
	 */
	RuleCondition[] conditions;
	
	/**
	 * Each inner array is OR-ed and the groups are AND-ed; null means always enabled.
	 */
	private RuleCondition[][] enabledGroups;
	
	/**
	 * Same OR-within, AND-across rule as enabledGroups, but for visibility.
	 */
	private RuleCondition[][] visibleGroups;
	
	/**
	 * Length of the first field, limited to 1 to 3; for example "b" gives 1, "bb" gives 2 and
	 * "bbbb" gives 3.
	 */
	final int tagLength;
	
	/**
	 * First character of the first field, kept as an int and compared with the character cases in
	 * the switch.
	 */
	final int kind;
	
	/**
	 * Public activity method named by the fifth field, taking RuleCondition[] or no arguments;
	 * null if neither exists.
	 */
	Method handler;
	
	private UiController owner;
	
	/**
	 * Direct child views of 'a' and 'g' containers, captured once at construction.
	 */
	View[] children;
	
	boolean childrenInitialized;
	
	public WidgetRule(UiController owner, String spec, View container) {
		
		this.owner = owner;
		this.childrenInitialized = false;
		this.children = null;
		
		String strippedSpec;
		// '$' marks a plain spec, and the marker is dropped.
		if (spec.startsWith("$")) {
			strippedSpec = spec.substring(1);
		} else {
			strippedSpec = this.decodeSpec(spec);
		}
		
		String rule[] = Database.split(strippedSpec, ',');

		int tagLength = rule[0].length();
		this.tagLength = tagLength > 2 ? 3 : tagLength > 1 ? 2 : 1;

		kind = rule[0].charAt(0);

		if (rule.length >= 2) {
			ArrayList<RuleCondition> tempCondList = new ArrayList<RuleCondition>();			
			String tempCond[] = Database.split(rule[1], ':');
			for (int condIndex = 0; condIndex < tempCond.length; condIndex++) {
				// Empty pieces are skipped, so conditions can be an empty array, which counts as
				// all met.
				if (tempCond[condIndex].length() > 0) {
					tempCondList.add(new RuleCondition(tempCond[condIndex]));
				}
			}
			this.conditions = tempCondList.toArray(new RuleCondition[tempCondList.size()]);
		} else {
			this.conditions = null;
		}
		if (rule.length >= 3) {
			ArrayList<RuleCondition[]> tempGroupList = new ArrayList<RuleCondition[]>();
			String tempGroups[] = Database.split(rule[2], ':');
			for (int groupIndex = 0; groupIndex < tempGroups.length; groupIndex++) {
				ArrayList<RuleCondition> tempCondList2 = new ArrayList<RuleCondition>();	
				// Empty pieces are skipped. A group left empty never matches in the OR check, so
				// it makes the whole group test false.
				String tempCond[] = Database.split(tempGroups[groupIndex], '|');
				for (int condIndex = 0; condIndex < tempCond.length; condIndex++) {
					if (tempCond[condIndex].length() > 0) {
						tempCondList2.add(new RuleCondition(tempCond[condIndex]));
					}
				}
				tempGroupList.add(tempCondList2.toArray(new RuleCondition[tempCondList2.size()]));
			}
			this.enabledGroups = tempGroupList.toArray(new RuleCondition[tempGroupList.size()][]);
		} else {
			this.enabledGroups = null;
		}

		if (rule.length >= 4) {
			ArrayList<RuleCondition[]> tempGroupList = new ArrayList<RuleCondition[]>();
			String tempGroups[] = Database.split(rule[3], ':');
			for (int groupIndex = 0; groupIndex < tempGroups.length; groupIndex++) {
				ArrayList<RuleCondition> tempCondList2 = new ArrayList<RuleCondition>();	
				String tempCond[] = Database.split(tempGroups[groupIndex], '|');
				for (int condIndex = 0; condIndex < tempCond.length; condIndex++) {
					if (tempCond[condIndex].length() > 0) {
						tempCondList2.add(new RuleCondition(tempCond[condIndex]));
					}
				}
				tempGroupList.add(tempCondList2.toArray(new RuleCondition[tempCondList2.size()]));
			}
			this.visibleGroups = tempGroupList.toArray(new RuleCondition[tempGroupList.size()][]);
		} else {
			this.visibleGroups = null;
		}
		if (rule.length >= 5) {
			try {
				// Tries handler(RuleCondition[]) first, then a method with no arguments; getMethod
				// finds public methods only.
				this.handler = owner.activity.getClass().getMethod(rule[4], new Class[] {RuleCondition[].class});
			} catch (NoSuchMethodException e) {
				try {
					this.handler = owner.activity.getClass().getMethod(rule[4]);
				} catch (NoSuchMethodException e2) {
					this.handler = null;
					Database.logWarning("JuiceDefender.Tag", "Cannot parse: " + strippedSpec);
					e2.printStackTrace();
				}
			}
		} 
		// Visibility and enabled state are set first; for 'c', 'r' and 'b' the level check below
		// can disable the view again.
		container.setVisibility(this.getVisibility());
		container.setEnabled(this.isEnabledByGroups());

		switch(this.kind) {
		case 'c': {
			container.setOnClickListener(owner.checkListener);
			// The container must be a CheckBox for 'c' and 'r' and a RangeBar for 'b', or the cast
			// throws ClassCastException.
			CheckBox cb = (CheckBox) container;
			cb.setText(cb.getText().toString().toLowerCase());
			// When the tag length is above App.level, the checkbox gets the ultimate background
			// and is disabled, while its click listener stays attached.
			if (this.tagLength > App.level) {
				cb.setBackgroundResource(R.drawable.checkbox_ultimate);
				cb.setEnabled(false);
			}
			break;
		}
		case 'r': {
			container.setOnClickListener(owner.radioListener);
			CheckBox cb = (CheckBox) container;
			cb.setText(cb.getText().toString().toLowerCase());
			if (this.tagLength > App.level) {
				cb.setBackgroundResource(R.drawable.checkbox_ultimate);
				cb.setEnabled(false);
			}
			
			break;
		}
		
		case 'b': {
			RangeBar rb = (RangeBar) container;
			// Above App.level the bar is disabled and gets no change listener.
			if (this.tagLength > App.level) {
				rb.setRangeDrawable(owner.activity.getResources().getDrawable(R.drawable.seek_ultimate));  
				rb.setEnabled(false);
			} else {
				rb.setOnRangeBarChangeListener(owner.rangeListener);
			}
			break;
		}
		
		case 't': {
			container.setClickable(true);
			container.setOnClickListener(owner.helpListener);
			break;
		}
		case 'h': {
			container.setClickable(true);
			container.setOnClickListener(owner.selfHelpListener);
			break;
		}
		case 'a':
		case 'g':
		{
			// Only direct children are kept, in layout order.
			ViewGroup viewGroup = (ViewGroup) container;
			int cc = viewGroup.getChildCount();
			this.children = new View[cc];
			for (int i = 0; i < cc; i++) {
				this.children[i] = viewGroup.getChildAt(i);
			}
			
			break;
		}
		default: {
			break;
		}
		}
		
	}
	
	/**
	 * Evaluates every condition with no early exit, so matches() runs on each one even after a
	 * failure.
	 */
	public final boolean allConditionsMet() {
		boolean metOK = true;
		if (this.conditions != null) {
			for (RuleCondition cond : this.conditions) {
				metOK &= cond.matches();
			}
		}
		return metOK;
	}
	
	/**
	 * Return true if every group has at least one met condition.
	 */
	public final boolean isEnabledByGroups() {
		boolean metOK = true;
		// A null enabledGroups means enabled; an empty group makes the result false.
		if (this.enabledGroups != null) {
			for (RuleCondition[] group : this.enabledGroups) {
				boolean groupOK = true;
				if (group != null) {
					groupOK = false;
					for (RuleCondition cond : group) {
						groupOK |= cond.matches();
					}
				}
				metOK &= groupOK;
			}
		}
		return metOK;
	}

	
	/**
	 * Help rows ('h') are visible only when the owner is ready. Other rows need every visibility
	 * group to have a matching condition, and the result is VISIBLE or GONE.
	 */
	public final int getVisibility() {
		boolean metOK = true;
		if (this.kind == 'h') {
			metOK = this.owner.ready;
		} else {
			if (this.visibleGroups != null) {
				for (RuleCondition[] group : this.visibleGroups) {
					boolean groupOK = true;
					if (group != null) {
						groupOK = false;
						for (RuleCondition cond : group) {
							groupOK |= cond.matches();
						}
					}
					metOK &= groupOK;
				}
			}
		}
		return metOK ? View.VISIBLE : View.GONE;
	}
	
	

	/**
	 * Decodes a spec using the character string written inline as its alphabet. The first
	 * character sets a seed, and each later output character is at (previous input index + own
	 * index + length - 1 + position - 1 + seed) modulo the alphabet length. For a 3-character
	 * spec, length - 1 is 2, so the first step uses index (0 + ci + 2 + 0 + seed) mod length. The
	 * method reuses owner.buffer after clearing it, and turns '#' in the result into '@'.
	 */
	private String decodeSpec(String spec) {
		int key = 0;

		this.owner.buffer.setLength(0);
		int specLen = spec.length() - 1; // don't decrypt the first char because it is special
		int seed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,:|=!{}#".indexOf(spec.charAt(0)); 
		int knownChar = 0;
		for (int i = 1; i <= specLen; i++) {
			int ci = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,:|=!{}#".indexOf(spec.charAt(i));
			key = (knownChar + (ci + specLen + (i - 1)) + seed) % "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,:|=!{}#".length(); 
			char c = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,:|=!{}#".charAt(key);
			this.owner.buffer.append(c);
			// Each step depends on the previous input index, so characters must be processed in
			// order starting at index 1.
			knownChar = ci;
		}		
		spec = owner.buffer.toString().replace('#', '@');
		return spec;
	}
}
