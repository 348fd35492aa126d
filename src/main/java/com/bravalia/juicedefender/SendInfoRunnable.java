/*
 * Ends info gathering by unregistering the mode receiver, if one is set. It then emails the IGT
 * report, with a subject built from the info text and the last network mode received.
 */
package com.bravalia.juicedefender;

final class SendInfoRunnable implements Runnable {
	private WaitForActivityRunnable task;
	private final String info;
	
	SendInfoRunnable(WaitForActivityRunnable task, String info) {
		this.task = task;
		this.info = info;
	}
	
	@Override
	public final void run() {
		if (task.owner.owner.modeReceiver != null) {
			task.owner.owner.unregisterReceiver(task.owner.owner.modeReceiver);
		}
		App.sendLogEmail(task.owner.owner, "Info Gathering Tool", "" + info + ":" + task.owner.owner.networkMode + " - JuiceDefender", task.owner.owner.report, "", false);		
	}
}
