/*
 * Contract for translating text, with a strict variant that may throw PreferenceException.
 */
package com.bravalia.juicedefender;

public interface TextTranslator {

	public String translate(String text);
	
	public String translateStrict(String input) throws PreferenceException;

}
