package com.bravalia.juicedefender;

final class ScreenCallback extends ToggleCallbackStub {
	private Service service;
	ScreenCallback(Service service) {
		this.service = service;
	}

	@Override
	public final void stop() {
		service.workerThread.schedule(2, 500L);
	}
	
	@Override
	public final void start() {
		service.workerThread.schedule(2, 500L);
	}
}
