package com.bravalia.juicedefender;

final class UiUpdateRunnable implements Runnable {
	private Main main;

	UiUpdateRunnable(Main main) { 
		this.main = main;
	}
	
	public final void run() {
		main.refreshControls();
	}
}
