package com.bravalia.juicedefender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

// Remote switch-off: Main enables this receiver while the SMS password is set. A text holding the password
// turns JuiceDefender off, and the restarted Service gives the connections back.
public final class SmsReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String password = Database.getString(109566240);
		if (!Database.getBoolean(-337223825) || password.length() == 0) {
			return;
		}
		for (Object pdu : (Object[]) intent.getSerializableExtra("pdus")) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			if (message != null && message.getMessageBody() != null && message.getMessageBody().contains(password)) {
				Database.logWarning("JuiceDefender.SmsReceiver", "Disabled by SMS from " + message.getOriginatingAddress());
				Database.putBoolean(1836207775, false);
				context.startService(new Intent(context, Service.class).setAction("com.bravalia.juicedefender.action.SERVICE_USER").putExtra("time", System.currentTimeMillis()));
				return;
			}
		}
	}
}
