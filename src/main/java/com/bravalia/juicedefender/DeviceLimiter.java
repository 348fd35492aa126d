package com.bravalia.juicedefender;

// The answer for a licensed user: no limit on the number of devices
final class DeviceLimiter implements ModeStore {
	@Override
	public final Mode currentMode() {
		return new DefaultStatusProvider().getState();
	}
}
