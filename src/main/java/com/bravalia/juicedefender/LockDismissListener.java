package com.bravalia.juicedefender;

import android.content.Intent;
import android.view.View;

final class LockDismissListener implements View.OnClickListener {
	private Lock lock;

	LockDismissListener(Lock lock) {
		this.lock = lock;
	}

	public final void onClick(View v) {
		Database.putBoolean(-1715858201,false);
		lock.sendBroadcast(new Intent("com.bravalia.action.KEYGUARD_DISMISSED"));
		 lock.finish();
	}
}
