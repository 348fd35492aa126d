/*
 * Both activity-watcher events, an activity resuming and system dialogs closing, post message 2 to
 * the service's worker thread after 500 ms.
 */
package com.bravalia.juicedefender;

final class ScreenCallback extends ActivityWatcherStub {
	private Service service;
	ScreenCallback(Service service) {
		this.service = service;
	}

	@Override
	public final void closingSystemDialogs() {
		service.workerThread.postDelayedMessage(2, 500L);
	}
	
	@Override
	public final void activityResuming() {
		service.workerThread.postDelayedMessage(2, 500L);
	}
}
