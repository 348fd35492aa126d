package com.bravalia.juicedefender;

public final class DefaultStatusProvider implements StatusSource {
	@Override
	public final Mode getState() { return Mode.DEFAULT; }
}
