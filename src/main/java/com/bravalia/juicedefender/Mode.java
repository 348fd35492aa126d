package com.bravalia.juicedefender;

public enum Mode {
	ALLOW,
	NOT_LICENSED,
	RETRY;

	// A refusal is the NOT_LICENSED answer; with no device limit every device is allowed
	static final Mode DENY = NOT_LICENSED;
	static final Mode DEFAULT = ALLOW;
}
