/*
 * Final checked exception that can be created empty or with a message.
 */
package com.bravalia.juicedefender;

public final class ConfigException extends Exception {

	public ConfigException() {
		super();
	}

	public ConfigException(String string) {
		super(string);
	}
}
