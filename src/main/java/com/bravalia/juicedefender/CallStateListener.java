/*
 * Tracks call state for the service's worker thread. Ringing or off-hook counts as being in a
 * call, and the time each call ends is recorded. On any change, message 35 is posted after 300 ms
 * when the Bluetooth headset option is on.
 */
package com.bravalia.juicedefender;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	private Service service;
	CallStateListener(Service service) {
		this.service = service;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		boolean lastInCall = service.workerThread.callActive;
		boolean called = state == TelephonyManager.CALL_STATE_OFFHOOK ||
			state == TelephonyManager.CALL_STATE_RINGING; 
		
		if (lastInCall && !called) {
			service.workerThread.lastCallEnd = System.currentTimeMillis();
		}
			
		// Only a transition posts: going from ringing to off-hook keeps callActive true and posts
		// nothing.
		if (lastInCall != called) {
			service.workerThread.callActive = called;
			if (service.btHeadsetEnabled)
				service.workerThread.postDelayedMessage(35, 300L);
		}
	}
}
