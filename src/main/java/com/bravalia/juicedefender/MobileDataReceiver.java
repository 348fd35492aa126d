package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * The public data API: TOGGLE_MOBILE_DATA with "tag" (who asks) and "mobiledata" ("disabled", "enabled", anything
 * else releases the tag). Keeps the tag lists the service reads, the last tag being the one shown, and restarts it.
 */
public final class MobileDataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = intent.getStringExtra("tag");
		if (tag == null) {
			return;
		}
		String state = intent.getStringExtra("mobiledata");
		ArrayList<String> disabled = new ArrayList<String>(Arrays.asList(Database.getStringArray(1543591513)));
		ArrayList<String> enabled = new ArrayList<String>(Arrays.asList(Database.getStringArray(-1702478442)));
		disabled.remove(tag);
		enabled.remove(tag);
		if ("disabled".equals(state)) {
			disabled.add(tag);
		} else if ("enabled".equals(state)) {
			enabled.add(tag);
		}
		Database.putStringArray(1543591513, disabled.toArray(new String[disabled.size()]));
		Database.putStringArray(-1702478442, enabled.toArray(new String[enabled.size()]));
		Database.putInteger(497929868, disabled.size() > 0 ? 1 : enabled.size() > 0 ? 2 : 0);
		Database.logInfo("JuiceDefender.Api", "Mobile data " + state + " by " + tag);
		context.startService(new Intent(context, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", System.currentTimeMillis()));
	}
}
