package com.bravalia.juicedefender;

import android.os.IInterface;

public interface ToggleCallback extends IInterface {
	public abstract void start();
	public abstract void stop();
}
