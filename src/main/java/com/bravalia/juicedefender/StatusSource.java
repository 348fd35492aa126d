package com.bravalia.juicedefender;

public interface StatusSource {
	Mode getState();
}
