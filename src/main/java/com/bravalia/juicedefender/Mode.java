package com.bravalia.juicedefender;

public enum Mode {
	FIRST,
	SECOND,
	THIRD
}
