/*
 * Posts message 20 to the worker thread after 300 ms on every data connection report; the
 * remembered state, which starts at -1, does not gate the post.
 */
package com.bravalia.juicedefender;

import android.telephony.PhoneStateListener;

final class DataStateListener extends PhoneStateListener {
	private int dataState;
	private Service service;
	
	DataStateListener(Service service) {
		this.dataState = -1;
		this.service = service;
	}
	
	@Override
	public final void onDataConnectionStateChanged(int state) {
		if (state != dataState) {
			this.dataState = state;
		}
		service.workerThread.postDelayedMessage(20, 300L);
	}	
}
