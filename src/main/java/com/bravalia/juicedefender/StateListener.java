/*
 * Receives integer state codes, such as those reported by the license checks.
 */
package com.bravalia.juicedefender;

public abstract interface StateListener {
	public abstract void onStateChanged(int state);
}
