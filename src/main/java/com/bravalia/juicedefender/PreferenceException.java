package com.bravalia.juicedefender;

public final class PreferenceException extends Exception {
	public PreferenceException() {
		super();
	}
	
	public PreferenceException(String message) {
		super(message);
	}
}
