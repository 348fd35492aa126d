/*
 * Binder-based interface with two event callbacks; as an IInterface, it can be passed between
 * processes.
 */
package com.bravalia.juicedefender;

import android.os.IInterface;

public interface ToggleCallback extends IInterface {
	public abstract void activityResuming();
	public abstract void closingSystemDialogs();
}
