package com.bravalia.juicedefender;

public class RuleCondition {
	private int operator = '=';
	int key;
	int value;
	public RuleCondition(String condition) {
		key=0;
		value=1;
		// get operator index
		int operatorIndex = condition.indexOf('=');
		operatorIndex = operatorIndex != -1? operatorIndex : condition.indexOf('!');
		operatorIndex = operatorIndex != -1? operatorIndex : condition.indexOf('{');
		operatorIndex = operatorIndex != -1? operatorIndex : condition.indexOf('}');
		operatorIndex = operatorIndex != -1? operatorIndex : condition.indexOf('@');
		operator = condition.charAt(operatorIndex);
		// set the key
		key = condition.substring(0,operatorIndex).hashCode();
		// set the value
		value = Integer.parseInt(condition.substring(operatorIndex+1));
	}
	
	public final boolean matches() {
		int currentValue = Database.getInt(key);
		if (operator == '=') {
			return currentValue == value;
		} else if (operator == '!') {
			return currentValue != value; 
		} else if (operator == '{') {
			return currentValue < value; 
		} else if (operator == '}') {
			return currentValue > value; 
		} else if (operator == '@') {
			return true;
		}
		return false;
	}
	
	public final void apply() {		
		Database.putInteger(key, Integer.valueOf(value));
	}
	
	public final void store(int amount) {
		Database.putInteger(key, Integer.valueOf(amount));
	}
	
}
