/*
 * Wraps SharedPreferences so each string passes through a TextTranslator: translate on write and
 * translateStrict on read. Writes accumulate in one lazily created editor until commit writes them
 * and drops it, so the next put starts a fresh editor.
 */
package com.bravalia.juicedefender;

import android.content.SharedPreferences;
import android.util.Log;

public final class ObfuscatedPreferences {
	private final SharedPreferences prefs;
	private final TextTranslator obfuscator;
	private SharedPreferences.Editor editor;

	public ObfuscatedPreferences(SharedPreferences preferences, TextTranslator obfuscator) {
		prefs = preferences;
		this.obfuscator = obfuscator;
		editor = null;
	}

	public final void putObfuscatedString(String key, String blah) {
		if (editor == null) {
			editor = prefs.edit();
		}
		String encr = obfuscator.translate(blah);
		editor.putString(key, encr);
	}

	public final String getObfuscatedString(String key, String defaultValue) {
		// A missing key and a value that fails translateStrict both return defaultValue; a failure
		// only logs a warning naming the key.
		String obscuredValue = prefs.getString(key, null);
		if (obscuredValue != null) {
			try {
				defaultValue = obfuscator.translateStrict(obscuredValue);
			} catch (PreferenceException e) {
				Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
			}
		}
		return defaultValue;
	}

	/**
	 * Does nothing when nothing was put since the last commit.
	 */
	public final void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
