/*
 * Runs the background service's main message loop on one Handler. Each message code selects a
 * branch that reacts to connectivity, screen, radio, battery, schedule or Bluetooth events. The
 * branches read and update ServiceController fields, the settings and system managers held in its
 * context, and values persisted through Database. Every message stamps context.lastTimeMillis
 * first, holds the wake lock while it runs, and at the end adds its run time to a busy counter.
 * Many branches post further messages or set AlarmManager intents, so the order in which they fire
 * decides the device state.
 */
package com.bravalia.juicedefender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

/**
 * Message handler that owns no state of its own: everything it reads or changes lives on the
 * ServiceController passed in, its context, or Database.
 */
final class ServiceHandler extends Handler
{
	/**
	 * Controller whose fields, context and helper methods every branch of handleMessage reads and
	 * mutates.
	 */
	private ServiceController service;
	
	
	ServiceHandler(ServiceController serviceController)
	{
		service = serviceController;
	}


	/**
	 * Dispatches on msg.what through one if/else chain, so at most one branch runs per message.
	 * Unmatched codes only do the timing and wake-lock bookkeeping at the end.
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		// Every branch treats this stamp as "now" for alarms, timeouts and stats, and the tail of
		// the method subtracts it to measure how long the message took.
		service.context.lastTimeMillis = System.currentTimeMillis();
		
		// The 8 s timeout keeps the CPU awake through branches that sleep (BSSID retries, toggle
		// settling) and lapses by itself if the release at the end is never reached.
		service.wakeLock.acquire(8000L);
		
		if(2 == msg.what)
		{
			service.checkRunningApps();
		}else if(3 == msg.what)
		{
			// The previous network mode and mobile subtype are captured before they are
			// overwritten, so the code below can detect transitions such as wifi to disconnected.
			int lastNetMode = service.lastNetworkMode,
				_locationState = service.lastLocationState;
			
			// Cleared so the field holds a subtype only while a mobile connection is active and
			// tracked; otherwise the next comparison sees -1.
			service.lastLocationState = -1;
			// The prior radio mode is kept so the cell-location listener is re-registered only if
			// radioMode changed by the end of this branch.
			int _networkMode = service.context.radioMode;
			
			NetworkInfo resultNetworkInfo = service.context.connectivityManager.getActiveNetworkInfo();
			// No active network, or one not yet connected, both count as disconnected (-1).
			if(null == resultNetworkInfo)
			{   service.lastNetworkMode = -1;   
			}else if(!resultNetworkInfo.isConnected())
			{   service.lastNetworkMode = -1;   
			}else
			{   
				service.lastNetworkMode = resultNetworkInfo.getType();

                // Subtype tracking runs only on mobile connections and only while dataOnly or
                // networkTraining is set; either flag can be cleared below once the phone type is
                // learned.
                if((service.context.dataOnly || service.context.networkTraining) && service.lastNetworkMode == ConnectivityManager.TYPE_MOBILE)
                {
                    service.lastLocationState = resultNetworkInfo.getSubtype();
                    // Work happens only when the subtype differs from the previous message, so a
                    // steady connection does not rerun the detection.
                    if(service.lastLocationState != _locationState)
                    {
                        // LTE takes priority over the other checks: radioMode 4 plus a status
                        // update for feature 2, reason 15.
                        if(service.lastLocationState == TelephonyManager.NETWORK_TYPE_LTE)
                        {
                            service.context.radioMode = 4;
                            service.applyStatusUpdates(true, 2, 15, 0, null );   
                            
                        }else if(service.context.dataOnly)
                        {
                            // A subtype outside the CDMA family is checked against the GSM family
                            // list. If it matches neither list (for example an unknown subtype),
                            // dataOnly stays set and detection repeats on the next subtype change.
                            if((service.lastLocationState != TelephonyManager.NETWORK_TYPE_EVDO_0 && 
                                 service.lastLocationState != TelephonyManager.NETWORK_TYPE_EVDO_A &&
                                 service.lastLocationState != TelephonyManager.NETWORK_TYPE_1xRTT && 
                                 service.lastLocationState != TelephonyManager.NETWORK_TYPE_EVDO_B &&
                                 service.lastLocationState != TelephonyManager.NETWORK_TYPE_EHRPD &&
                                 service.lastLocationState != TelephonyManager.NETWORK_TYPE_CDMA)       
                                )
                            {
                                if(service.lastLocationState == TelephonyManager.NETWORK_TYPE_GPRS ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_EDGE ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_UMTS ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_HSDPA ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_HSPA ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_HSUPA
                                )
                                {
                                    // Once a GSM subtype is seen, dataOnly is cleared for good and
                                    // the phone type is stored as 1. HSPA, for example, lands here
                                    // and logs "GSM".
                                    service.context.dataOnly = false;
                                    Database.putInteger(-1028037208, 1);
                                    Database.logWarning("JuiceDefender.Service","Data-only phone type found: GSM");
                                }
                                
                            }else
                            {
                                // A CDMA-family subtype (EVDO, 1xRTT, EHRPD, CDMA) stores phone
                                // type 2 and ends data-only detection the same way.
                                service.context.dataOnly = false;
                                Database.putInteger(-1028037208, 2);
                                Database.logWarning("JuiceDefender.Service","Data-only phone type found: CDMA");   
                            }

                        }
                        else if(service.context.networkTraining && (service.lastLocationState == TelephonyManager.NETWORK_TYPE_EVDO_0 || 
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_UMTS ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_HSDPA ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_HSPA ||
                                             service.lastLocationState == TelephonyManager.NETWORK_TYPE_EHRPD)) 
                        {
                            service.context.radioMode = 3;   
                        }else
                        {
                            service.context.radioMode = 0;
                        }
                    }
                }
                
                // MMS, SUPL, DUN and HIPRI connections (types 2 to 5) are folded into TYPE_MOBILE
                // so the transition logic below knows only mobile, wifi, wimax and -1.
                if(service.lastNetworkMode >= ConnectivityManager.TYPE_MOBILE_MMS && service.lastNetworkMode <= ConnectivityManager.TYPE_MOBILE_HIPRI)
                {   service.lastNetworkMode = ConnectivityManager.TYPE_MOBILE;
                }
                    
			}
           
			
			// A connected wifi wins over whatever the active network reported. WiMax is only
			// queried when wimaxEnabled is set and wifi is not connected.
			resultNetworkInfo = service.context.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(null != resultNetworkInfo && resultNetworkInfo.isConnected())
			{   service.lastNetworkMode = ConnectivityManager.TYPE_WIFI;
			}else if(service.context.wimaxEnabled)
			{
				resultNetworkInfo = service.context.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				if(null != resultNetworkInfo && resultNetworkInfo.isConnected())
				{   service.lastNetworkMode = ConnectivityManager.TYPE_WIMAX;
				}
			}
			
			// Records one sample per connectivity message, flagged true when the device ended up
			// disconnected.
			Database.recordStat(Database.categoryDataSync, service.lastNetworkMode == -1, service.context.lastTimeMillis);

			// Holds the highest mode ever seen, so it stays -1 only until the first connection.
			// Message 53 relies on that to tell whether any connection has happened.
			service.lastSignalState = Math.max(service.lastSignalState, service.lastNetworkMode);
			// homeNetwork is saved so it can be restored or compared later: a connection clears it
			// just below and only the wifi path recomputes it.
			boolean reconfirmSsid = false, 
				homeNetwork = service.homeNetwork;
			
			// Any connection marks data as connected and drops a queued message 4, so the mobile
			// radio refresh does not fire after data came up.
			if(-1 != service.lastNetworkMode)
			{
				service.homeNetwork = false;
				service.dataConnected = true;
				removeMessages(4);
			}			
			// Wifi stayed wifi, so a change of access point can only be spotted by comparing the
			// BSSID with the one stored when wifi last came up.
			if(service.lastNetworkMode == 1 && lastNetMode == 1)
			{
				String _s = service.context.wifiManager.getConnectionInfo().getBSSID();
				int _c = 5;
				// Retries at most 5 times, 500 ms apart, so up to 2.5 s is spent on this thread.
				// The 8 s wake lock taken above covers that wait.
				while(_c > 0 && null==_s)
				{
					_c--;
					Database.logInfo("JuiceDefender.Service", "BSSID not detected yet!");
					SystemClock.sleep(500);
					_s = service.context.wifiManager.getConnectionInfo().getBSSID();
				}
				// The same placeholder is stored in currentBssid when connecting, so two readings
				// without a BSSID compare equal and do not count as a network switch.
				_s = (null!=_s?_s:"[UNAVAILABLE]");
				reconfirmSsid = !_s.equals(service.currentBssid);
				if(reconfirmSsid)
				{   Database.logInfo("JuiceDefender.Service", "Switched to a different WiFi network: " + _s + " (old: " + service.currentBssid + ")");
				}
			}
			
			// Transition handling runs when the mode changed or wifi moved to a different access
			// point. Otherwise homeNetwork is simply restored.
			if(service.lastNetworkMode != lastNetMode || reconfirmSsid)
			{
				// On disconnect, radioMode and the three "turned on at" times are reset, so the
				// delay averages below are skipped until a radio is turned on again.
				if(-1 == service.lastNetworkMode)
				{
					Database.logInfo("JuiceDefender.Service", "Disconnected");
					service.context.radioMode = 0;
					service.lastDataOnTime = 0L;
					service.lastWifiOnTime = 0L;
					service.lastWimaxOnTime = 0L;
				}else
				{	Database.logInfo("JuiceDefender.Service", "Connected: "  + (service.lastNetworkMode == ConnectivityManager.TYPE_MOBILE ? "mobile" : 
						(service.lastNetworkMode == ConnectivityManager.TYPE_WIFI ? "WiFi" : "WiMax")));
					// A sync held back while offline (syncPending) is applied on the first
					// connection, and the flag is cleared first so it runs only once.
					if(service.syncPending)
					{
						service.syncPending = false;
						service.applyAutoSync(2, false);
					}
					// Message 116 sets scheduleStopPending when it starts a schedule with no
					// network. The stop alarm is armed here from the moment of connection, and the
					// peak stop is handled the same way only when no schedule stop was pending.
					if(service.scheduleStopPending)
					{
						service.scheduleStopPending = false;
						PendingIntent pIntent = PendingIntent.getBroadcast(service.context, 0, new Intent("com.bravalia.juicedefender.action.SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
						service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.scheduleIntervalMs, pIntent);
					}else
					{
						if(service.peakStopPending)
						{
							service.peakStopPending = false;
							PendingIntent pIntent = PendingIntent.getBroadcast(service.context, 0, new Intent("com.bravalia.juicedefender.action.PEAK_SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
							service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.peakDelayMs, pIntent);
						}
					}
					// A LicenseVerifier is created only when three conditions hold: the timestamp
					// stored under the key hashed from lookupString(0, 19) plus "c" is more than 3
					// days old, the worker thread still has message 53 queued, and no verifier
					// exists yet.
					if((Database.getLong(new StringBuilder().append(service.lookupString(0, 19)).append("c").toString().hashCode()) + 3L * 24L * 3600L * 1000L < service.context.lastTimeMillis) && service.context.workerThread.handler.hasMessages(53) && null==service.context.licenseVerifier)
					{
						
						service.context.licenseVerifier = new LicenseVerifier(service.context, App.selectedMethod, App.key, service);
					}
				}
				// Leaving wifi: the remaining steps close the wifi session before the new mode is
				// handled.
				if(lastNetMode == ConnectivityManager.TYPE_WIFI)
				{
					
					// When wifi location training is on, the wifi session length (now minus
					// wifiStartTime) is added to the current sample. The sample is saved only when
					// addDuration reports a change, and wifiStartTime is zeroed so the same
					// session is never counted twice.
					if(service.context.wifiLocationTraining)
					{
						service.applyStatusUpdates(service.context.wifiControl, 1, 1,(service.context.keepWifi ? 2 : 1 ), null);
						
						if(null != service.context.currentSample && service.wifiStartTime > 0L)
						{
							if(service.context.currentSample.addDuration(service.context.lastTimeMillis - service.wifiStartTime))
							{
								Database.logInfo("JuiceDefender.Service", "Training for location " + service.context.currentSample.getAverageProvider() + ": " + service.context.currentSample.getScore() + "% complete");
								Database.saveLocation(service.context.currentSample);
							}
						}
						
						service.wifiStartTime = 0L;
					}
					// While the stored wifi state is 2, a wifi alarm is armed pingInterval ms from
					// now.
					if((service.context.wifiLocationTraining || service.context.wifiAutoTrain) && Database.getInt(-787985484) == 2)
					{	service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.pingInterval, service.context.wifiAlarmIntent);
					}
						
					// The wifi-related holds for ntControl, data and wimax (reason 14, value 0)
					// are released, and the BSSID and training sample are dropped. Message 104
					// checks currentBssid being null to know wifi is disconnected.
					service.applyStatusUpdates(service.context.ntControl && service.context.ntAutoSwitch, 2, 14, 0, null);
					service.applyStatusUpdates(service.context.dataControl, 0, 14, 0, null);
					service.applyStatusUpdates(service.context.wimaxControl && service.context.wimaxAuto, 3, 14, 0, null);
					service.currentBssid = null;
					service.context.currentSample = null;
					
				}else if(lastNetMode == ConnectivityManager.TYPE_WIMAX)
				{
					// Leaving WiMax arms a 2-minute wimax alarm only while the stored WiMax state
					// is 2, then releases the data hold for reason 14.
					if(service.context.wimaxDataCheck && Database.getInt(1651666) == 2)
					{	service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 120000L, service.context.wimaxAlarmIntent);
					
					}
					service.applyStatusUpdates(service.context.dataControl, 0, 14, 0, null);
				}
				
				// Entering wifi: the mobile and wimax timing state is reset and wifiStartTime is
				// stamped so the session length can be measured when wifi drops.
				if(service.lastNetworkMode == ConnectivityManager.TYPE_WIFI)
				{
					service.context.radioMode = 0;
					service.lastDataOnTime = 0L;
					service.lastWimaxOnTime = 0L;
					service.wifiStartTime = service.context.lastTimeMillis;
					// Time from wifi being turned on to connecting, minus 3 s, is fed into a
					// stored average only when it falls between 0 and 30 s. Example: turned on 10
					// s ago gives 7000; with a stored 5000 the new value is (105000 + 425000) /
					// 100 = 5300.
					long _k = service.context.lastTimeMillis - service.lastWifiOnTime - 3000L;
					if(_k < 30000L && _k > 0L)
					{
						// running average: 15% new sample, 85% stored value
						_k = (_k * 15L + (Database.getLong(-1466477042) * 85L)) / 100L;
						Database.putLong(-1466477042, _k);
						// The wait before the next wifi alarm is the average plus 10 s, but never
						// under 30 s: an average of 5300 gives 30000, and 25000 gives 35000.
						service.pingInterval = Math.max(_k + 10000L, 30000L);
					}
					
					// With ssidCheck on, homeNetwork becomes true only when the unquoted SSID
					// equals statusPrefix. A null SSID leaves it false, as set above.
					if(service.context.ssidCheck)
					{
						String s=service.context.wifiManager.getConnectionInfo().getSSID();
						if(null != s)
						{	service.homeNetwork = service.context.statusPrefix.equals(DeviceUtil.unquote(s));
						}
					}
					// Now that wifi is connected, the pending wifi alarms and a queued
					// auto-disable (message 104) are cancelled so wifi is not turned off under the
					// connection.
					service.context.alarmManager.cancel(service.context.wifiAlarmIntent);
					service.context.alarmManager.cancel(service.context.wifiCheckIntent);
					service.handler.removeMessages(104);
					service.currentBssid = service.context.wifiManager.getConnectionInfo().getBSSID();
					service.currentBssid = null!=service.currentBssid?service.currentBssid:"[UNAVAILABLE]";
					service.context.wifiManager.getConnectionInfo().getSSID();
					// With training on, the access point's stored sample is looked up. A flagged
					// sample forces wifi to stay on, and its time is updated.
					if(service.context.wifiLocationTraining)
					{
						boolean _needsFix=true;
						service.context.currentSample = Database.findLocationByKey(service.currentBssid);
						if(null != service.context.currentSample)
						{
							if(service.context.currentSample.flagged)
							{
								Database.logInfo("JuiceDefender.Service", "This network is set to keep WiFi enabled");
								service.applyStatusUpdates(service.context.wifiControl, 1, 1, 2, null);
							}
							Database.setLocationTime(service.context.currentSample, service.context.lastTimeMillis);
							// A sample that is unavailable or already reliable needs no location
							// fix, so location updates and their timeout (message 11) are stopped.
							// Otherwise radioMode becomes 1 and a fix is requested, as it also is
							// when no sample exists.
							if(service.context.currentSample.isUnavailable() || service.context.currentSample.isReliable())
							{	_needsFix = false;
							}else
							{	service.context.radioMode = 1;
								
							}
						}
						if(_needsFix)
						{
							
							service.requestLocationUpdates(true);
						}else
						{
							service.context.locationManager.removeUpdates(service.context.locationListener);
							removeMessages(11);
							
						}
						
					}
					// Wifi holds are applied for reasons 10 and 15, and the nt, data and wimax
					// features get reason 14 with the wifi label. Data uses value 1 when
					// disableDataOnWifi is set, else 4.
					service.applyStatusUpdates(service.context.wifiControl || service.context.wifiLocationTraining, 1, 10, 0, null);
					service.applyStatusUpdates(service.context.wifiControl || service.context.wifiLocationTraining, 1, 15, 0, null);
					service.applyStatusUpdates(service.context.ntControl && service.context.ntAutoSwitch, 2, 14, 1, service.context.getString(R.string.wifi));
					service.applyStatusUpdates(service.context.dataControl, 0, 14, (service.context.disableDataOnWifi ? 1 : 4), service.context.getString(R.string.wifi));
					service.applyStatusUpdates(service.context.wimaxControl, 3, 14, (service.context.wimaxAuto ? 1 : 4), service.context.getString(R.string.wifi));

				}else if(service.lastNetworkMode == ConnectivityManager.TYPE_WIMAX)
				{
					service.lastDataOnTime = 0L;
					// WiMax connect time, minus 3 s, is averaged like wifi but accepted up to 90
					// s, and it does not change pingInterval.
					long _l = service.context.lastTimeMillis - service.lastWimaxOnTime - 3000L;
					if(_l < 90000L && _l > 0L)
					{
						_l = (_l * 15L + (Database.getLong(609562540) * 85L)) / 100L;
						Database.putLong(609562540, _l);
					}
					service.context.alarmManager.cancel(service.context.wimaxAlarmIntent);
					service.context.alarmManager.cancel(service.context.wimaxCheckIntent);
					// radioMode 2 is kept only while WiMax training is active.
					service.context.radioMode = (service.context.wimaxTraining ? 2 : 0);
					service.applyStatusUpdates(service.context.wimaxLocationTraining, 3, 15, 0, null);
					service.applyStatusUpdates(service.context.dataControl, 0, 14, (service.context.disableDataOnWifi ? 1 : 4), service.context.getString(R.string.s4g));
					service.applyStatusUpdates(service.context.ntControl && service.context.ntAutoSwitch, 2, 14, 1, service.context.getString(R.string.s4g));
				}else if(service.lastNetworkMode == ConnectivityManager.TYPE_MOBILE)
				{
					// A stored mobile-data state of 1 is switched to 2 and applyMobileData(1) is
					// called. homeNetwork is restored because the connection cleared it above.
					if(Database.getInt(-1338918135) == 1)
					{   Database.putInteger(-1338918135, 2);
						service.applyMobileData(1);
						service.homeNetwork = homeNetwork;
					}else
					{

						// Otherwise the data connect time since lastDataOnTime, minus 3 s, goes
						// into its own running average when it is between 0 and 60 s.
						long _l2 = service.context.lastTimeMillis - service.lastDataOnTime - 3000L;
						if(_l2 < 60000L && _l2 > 0L)
						{
							Database.putLong(690172323, ((_l2 * 15L) + (Database.getLong(690172323) * 85L)) / 100L);
						}
					}
				}else if(service.lastNetworkMode == -1)
				{
					service.context.radioMode = 0;
				}
				// If homeNetwork flipped while the user is away, message 27 recomputes the lock
				// alarm with the other timeout.
				if(service.homeNetwork != homeNetwork)
				{
					Database.logInfo("JuiceDefender.Service", "Went " + (service.homeNetwork ? "into" : "away from") + " home network");
					if(!service.userPresent)
					{   service.postMessage(27);
					}
				}
				// Every handled transition queues message 1 to refresh the notification, which is
				// deferred while the screen is off.
				service.postMessage(1);
			}else
			{   service.homeNetwork = homeNetwork;
			}
			// When radioMode changed, the cell-location listener follows it: it is dropped when
			// the mode becomes 0, registered when leaving 0, and otherwise fed the current cell
			// location at once.
			if(service.context.radioMode != _networkMode)
			{
				if(service.context.radioMode == 0)
				{
					if(null != service.context.cellListener)
					{   service.context.telephonyManager.listen(service.context.cellListener, PhoneStateListener.LISTEN_NONE);
					}
				}else if(_networkMode == 0)
				{   service.context.telephonyManager.listen(service.context.cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);
				}else
				{   service.context.cellListener.onCellLocationChanged(service.context.telephonyManager.getCellLocation());
				}
				
			}
		}else if(100 == msg.what)
		{
			// Screen turned on: the brightness overlay is restored, and a notification deferred
			// while dark is refreshed after 1 s.
			if(service.context.brightnessControl)
			{
				service.setOverlay(true);
				Database.putBoolean(1056422787, true);
			}
			
			service.screenLit = true;
			if(service.notificationPending)
			{      service.postDelayedMessage(1, 1000L);
			}
			// keyguardLocked stays true only if the system still shows the keyguard. If it
			// expected a lock that is gone, a warning is logged and the flag is dropped.
			if(service.context.keyguardEnabled)
			{	boolean _keyguardOn = service.context.keyguardManager.inKeyguardRestrictedInputMode();
				if(!_keyguardOn && service.keyguardLocked)
				{   Database.logWarning("JuiceDefender.Service", "Keyguard expected!");
				}
				service.keyguardLocked = _keyguardOn & service.keyguardLocked;
				if(!service.keyguardLocked)
				{
					Database.recordStat(Database.categoryWifi, false, service.context.lastTimeMillis);
					boolean _lockShowing = Database.getBoolean(-1715858201);
					// Message 101 runs unless keyguardWake is on with the stored lock-showing flag
					// set and no call active or ended within 5 s. During or just after a call, the
					// lock activity is also started and the flag cleared.
					if(!service.context.keyguardWake || !_lockShowing || service.callActive || service.lastCallEnd + 5000L > service.context.lastTimeMillis)
					{
						if(service.context.keyguardWake && _lockShowing)
						{      Database.putBoolean(-1715858201, false);
							service.context.startActivity(service.context.lockIntent);
						}
						service.postMessage(101);
					}
				}
			}else if((service.context.screenOffEnabled && !service.context.unlockOnScreen) || !service.context.keyguardManager.inKeyguardRestrictedInputMode())
			{   
				service.postMessage(101);
			}
			
		}else if(101 == msg.what)
		{
			// Guarded by userPresent, so repeated screen-on events run this block only once per
			// screen session. Message 102 clears the flag.
			if(!service.userPresent)
			{
				Database.logInfo("JuiceDefender.Service", "Screen on (user present)");

				service.lastScreenOn = service.context.lastTimeMillis;
				service.userPresent = true;
				// Pending messages 16 and 17, queued at screen-off to lower CPU frequency and call
				// applyGps(1), are cancelled before the high settings are restored.
				if(service.context.cpuFreqControl)
				{
					removeMessages(16);
					service.applyMaxCpuFreq(service.context.cpuFreqHigh, false);
				}
				if(service.context.pluginDataControl)
				{
					removeMessages(17);
					service.applyGps(2, false);
				}
				if(service.context.loadAppsEnabled || service.context.syncAccountsExist)
				{	service.computeIntervals();
				}
				// Screen-on holds (reason 6, value 2) are skipped when ignoreOnLow is set and the
				// battery is low (chargeState 1). Message 102 reverts reason 6 on screen off.
				if(service.context.screenOffEnabled && (!service.context.ignoreOnLow || service.chargeState != 1))
				{
					if(service.context.wifiLocationTraining)
					{   service.scanLocation(false);
					}
					if(service.context.wimaxLocationTraining)
					{	service.scanWimaxLocation(false);
					}
					if(service.context.networkTrainingEnabled)
					{	service.checkNetworkCell();
					}
					service.applyScreenLock(service.context.dataControl && service.context.screenDataOff, service.context.wifiControl && service.context.screenWifiOff, 
											service.context.ntControl && service.context.ntScreenOff, service.context.wimaxControl && service.context.wimaxScreenOff, 
											(service.context.syncControl || service.context.syncOtherFlag) && service.context.lockOffSync, 
										  6, 2, null);
					if(service.context.ntControl && service.context.ntScreenOff)
					{
						service.applyStatusUpdates(true, 2, 8, 0, null );
						service.context.alarmManager.cancel(service.context.ntTimeoutIntent);
					}
				}
				// The keyguard is disabled and the pending lock alarm cancelled while the user is
				// present. With keyguardWake, the screen timeout is also set to lockTimeoutMs.
				if(service.context.keyguardEnabled)
				{
					service.context.alarmManager.cancel(service.context.screenOffIntent);
					service.context.keyguardLock.disableKeyguard();
					service.keyguardLocked = false;
					if(service.context.keyguardWake)
					{	service.applyScreenTimeout(service.context.lockTimeoutMs, false, false);
						service.context.alarmManager.cancel(service.context.screenOffDelayIntent);
					}
				}
				// In night mode, message 131 is queued after 5 minutes to re-check the night
				// schedule. If now is already within nightEndHoldMs of nightEndMs, message 132
				// ends the night at once.
				if(service.nightMode)
				{
					if(service.context.screenLockAutoOff)
					{   service.postDelayedMessage(131, 5L* 60L * 1000L);
					}
					if(service.context.nightEndMs - service.context.nightEndHoldMs < service.context.lastTimeMillis)
					{
						service.postMessage(132);
					}
				}
				if(service.context.nightLegacyStop)
				{   	service.checkClockApp(15000L);
				}
			}
			
		}else if(6 == msg.what)
		{
			service.updateAdaptiveBrightness();
		}else if(1 == msg.what)
		{
			// While the screen is dark the refresh is only flagged. Message 100 posts it again 1 s
			// after the screen turns on.
			if(service.screenLit)
			{   service.updateNotification();
			}else
			{   service.notificationPending = true;
			}
		}else if(20 == msg.what)
		{
			try
			{
				// Mobile data state is read by reflection and mapped to 2 (on) or 1 (off). Any
				// failure, including a null result on unboxing, lands in the catch and only logs
				// an error.
				int _state = (Boolean) service.context.getMobileDataEnabledMethod.invoke(service.context.connectivityManager, null) ? 2 : 1;
				int _lastState = Database.getInt(-1338918135);
				int _userState = Database.getInt(1443215075);
				// With dataMethod 2 the change is measured against the last state seen. For
				// methods other than 0 and 2 it is measured against the stored user state, so a
				// user change is detected in both cases.
				boolean _changed = service.context.dataMethod == 2 && _state != _lastState;
				boolean _userChanged = service.context.dataMethod != 2 && service.context.dataMethod != 0 && _state != _userState;
				if(_changed || _userChanged)
				{
					if(_changed)
					{
						Database.putInteger(-1338918135, _state);
						service.context.networkStates[0] = _state;
					}
					service.context.alarmManager.cancel(service.context.mobileOverrideIntent);
					service.handler.removeMessages(109);
					// For a user change the control target counts as on (2). Otherwise the stored
					// control state is used, and matching it hands mobile data back to automatic
					// control.
					int _controlState = _userChanged ? 2 : Database.getInt(470660842);
					if(_state == _controlState)
					{
						Database.logInfo("JuiceDefender.Service", "Mobile data is back to JD control");
						Database.putInteger(1443215075, 2);
					}else if(_state == 1)
					{   Database.putInteger(1443215075, 1);
					}
					// User-enabled data gets a reason 18 hold (value 3) and an override alarm: 2
					// minutes when control also wants it on, else 10 minutes. Disabling records
					// value 0 when control wants it off, else 4.
					if(_state == 2)
					{
						if(_userChanged)
						{   service.applyMobileData(2);
						}
						service.applyStatusUpdates(service.context.dataControl, 0, 18, 3, null);
						long _delay = _controlState == 2 ? 120000L : 600000L;
						service.context.alarmManager.set(AlarmManager.RTC, _delay + service.context.lastTimeMillis, service.context.mobileOverrideIntent);
					}else
					{   service.applyStatusUpdates(service.context.dataControl, 0, 18, _controlState == 1 ? 0 : 4, null);
					}
				}
				// With ntControl, message 41 broadcasts CHECK_NT 3 s later.
				if(service.context.ntControl)
				{   service.postDelayedMessage(41, 3000L);
				}
			}catch(Exception e)
			{   Database.logError("JuiceDefender.Service", "Error getting mobile data state!");
			}
		}else if(21 == msg.what)
		{
			// If lastWifiToggle was under 2 s ago, this waits 2 s on the handler thread so the
			// wifi state read below has settled.
			if(service.context.lastTimeMillis - service.lastWifiToggle < 2000L)
			{   SystemClock.sleep(2000L);
			}
			int _wifiState = service.context.wifiManager.getWifiState();
			int _state;
			// Enabled or enabling maps to 2 and disabled or disabling to 1. Any other wifi state
			// is 0, which is only logged.
			if(_wifiState != WifiManager.WIFI_STATE_ENABLED && _wifiState != WifiManager.WIFI_STATE_ENABLING)
			{
				if(_wifiState != WifiManager.WIFI_STATE_DISABLED && _wifiState != WifiManager.WIFI_STATE_DISABLING)
				{   _state = 0;
				}else
				{   _state = 1;
				}
			}else
			{   _state = 2;
			}
			if(_state == 0)
			{   Database.logWarning("JuiceDefender.Service", "WiFi state unknown!");
			}else
			{
				// The wifi alarm and a queued auto-disable are cancelled on every known state,
				// even when it did not change.
				int _lastState = Database.getInt(-787985484);
				service.context.alarmManager.cancel(service.context.wifiAlarmIntent);
				service.handler.removeMessages(104);
				if(_state != _lastState)
				{
					Database.logInfo("JuiceDefender.Service", "WiFi " + Service.getStateText(_state) + " by user");
					Database.putInteger(-787985484, _state);
					service.context.networkStates[1] = _state;
					// A user change clears the wifi rule in slot 10 and any override timer before
					// the new override state is worked out.
					service.context.appStates[1][10] = 0;
					service.context.alarmManager.cancel(service.context.wifiOverrideIntent);
					service.handler.removeMessages(110);
					int _controlState = Database.getInt(-291645153);
					// The value under 1342258072 is 1 only when the user turned wifi off against
					// the control state; in every other case it is set to 2.
					if(_state == _controlState)
					{
						Database.logInfo("JuiceDefender.Service", "WiFi is back to JD control");
						Database.putInteger(1342258072, 2);
					}else if(_state == 1)
					{   Database.putInteger(1342258072, 1);
					}else
					{   Database.putInteger(1342258072, 2);
					}
					// As with mobile data: turning wifi on arms an override alarm (2 minutes when
					// control agrees, else 10), and turning it off records value 0 or 4.
					if(_state == 2)
					{
						service.applyStatusUpdates(service.context.wifiControl, 1, 18, 3, null);
						long _delay = _controlState == 2 ? 120000L : 600000L;
						service.context.alarmManager.set(AlarmManager.RTC, _delay + service.context.lastTimeMillis, service.context.wifiOverrideIntent);
					}else
					{   service.applyStatusUpdates(service.context.wifiControl, 1, 18, _controlState == 1 ? 0 : 4, null);
					}
				}
				if(_state == 2)
				{
					// wifiForced starts a scan, pausing 200 ms if startScan refuses, and message
					// 13 calls reconnect 2.5 s later.
					if(service.context.wifiForced)
					{
						if(!service.context.wifiManager.startScan())
						{   SystemClock.sleep(200L);
						}
						service.postDelayedMessage(13, 2500L);
					}
					if(service.context.wifiLocationTraining || service.context.wifiAutoTrain)
					{   service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.pingInterval, service.context.wifiAlarmIntent);
					}
					// A location scan is forced only when the stored state was not already on,
					// that is, when wifi has just been enabled.
					if(service.context.wifiLocationTraining)
					{   service.scanLocation(2 != _lastState);
					}
				}
			}
		}else if(30 == msg.what)
		{
			// Same settling pattern as wifi, with a 500 ms threshold and wait for Bluetooth.
			if(service.context.lastTimeMillis - service.lastBluetoothToggle < 500L)
			{   SystemClock.sleep(500L);
			}
			int _btState = service.context.bluetoothAdapter.getState();
			int _state;
			if(_btState != BluetoothAdapter.STATE_ON && _btState != BluetoothAdapter.STATE_TURNING_ON)
			{
				if(_btState != BluetoothAdapter.STATE_OFF && _btState != BluetoothAdapter.STATE_TURNING_OFF)
				{   _state = 0;
				}else
				{   _state = 1;
				}
			}else
			{   _state = 2;
			}
			if(_state == 0)
			{   Database.logWarning("JuiceDefender.Service", "Bluetooth state unknown!");
			}else
			{
				// Any known state cancels the Bluetooth timeout alarm, the queued auto-disable
				// (129) and any reconnect attempt (31) before the state is compared.
				int _lastState = Database.getInt(3034545);
				service.context.alarmManager.cancel(service.context.btStateIntent);
				service.handler.removeMessages(129);
				service.handler.removeMessages(31);
				if(_state != _lastState)
				{
					Database.logInfo("JuiceDefender.Service", "Bluetooth " + Service.getStateText(_state) + " by user");
					Database.putInteger(3034545, _state);
					Database.putInteger(94075195, _state);
					// User-enabled Bluetooth gets a reason 18 hold with value 2. When it is turned
					// off, the control state decides value 0 or 4, and the reason 8 hold is
					// cleared.
					if(_state == 2)
					{   service.applyStatusUpdates(service.context.bluetoothControl, 5, 18, 2, null);
					}else
					{
						int _controlState = Database.getInt(-1412788926);
						if(_controlState == 1)
						{   Database.putInteger(94075195, 2);
						}
						service.applyStatusUpdates(service.context.bluetoothControl, 5, 18, _controlState != 1 ? 4 : 0, null);
						service.applyStatusUpdates(service.context.bluetoothControl, 5, 8, 0, null);
					}
				}
				// When Bluetooth is off, the connected-device count is zeroed and the holds for
				// reasons 9 and 12 are released. When it is on, reconnects start at device index 0
				// after 5 s and the auto-disable alarm is armed.
				if(_state == 1)
				{
					service.btHeadsetLevel = 0;
					Database.putInteger(-714410366, 0);
					service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][9] != 0, 5, 9, 0, null);
					service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][12] != 0, 5, 12, 0, null);
				}else
				{
					if(service.context.bluetoothReconnect)
					{   sendMessageDelayed(obtainMessage(31, 0, 0), 5000L);
					}
					service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.bluetoothTimeoutMs, service.context.btStateIntent);
				}
			}
		}else if(22 == msg.what)
		{
			// getWimaxState 1 maps to 1 and 3 maps to 2. Any status other than 0, 1 or 3 (for
			// example 2) is ignored by the guard below, while 0 is logged and stored as unknown.
			int _wimaxStatus = DeviceUtil.getWimaxState();
			int _state;
			if(_wimaxStatus == 1)
			{   _state = 1;
			}else if(_wimaxStatus == 3)
			{   _state = 2;
			}else
			{   _state = 0;
			}
			if(_wimaxStatus == 1 || _wimaxStatus == 3 || _wimaxStatus == 0)
			{
				if(_state == 0)
				{
					Database.logWarning("JuiceDefender.Service", "Unknown WiMax status!");
					Database.putInteger(1651666, 0);
				}else
				{
					service.context.alarmManager.cancel(service.context.wimaxAlarmIntent);
					service.handler.removeMessages(123);
					int _lastState = Database.getInt(1651666);
					if(_state != _lastState)
					{
						Database.logInfo("JuiceDefender.Service", "WiMax " + Service.getEnabledText(_state == 2) + " by user");
						Database.putInteger(1651666, _state);
						service.context.networkStates[3] = _state;
						service.context.appStates[3][10] = 0;
						service.context.alarmManager.cancel(service.context.wimaxOverrideIntent);
						service.handler.removeMessages(111);
						int _controlState = Database.getInt(-1055960127);
						if(_controlState == _state)
						{
							Database.putInteger(51205946, 2);
							Database.logInfo("JuiceDefender.Service", "WiMax is back to JD control");
						}else if(_state == 1)
						{   Database.putInteger(51205946, 1);
						}
						if(_state == 2)
						{
							service.applyStatusUpdates(service.context.wimaxControl || service.context.wimaxLocationTraining, 3, 18, 3, null);
							long _delay = _controlState == 2 ? 120000L : 600000L;
							service.context.alarmManager.set(AlarmManager.RTC, _delay + service.context.lastTimeMillis, service.context.wimaxOverrideIntent);
							// Turning WiMax on while training is configured starts training for 6
							// hours (21600000 ms). The end time and the training flag are stored,
							// then reason 15 is applied.
							if(service.context.wimaxLocationTraining && !service.context.wimaxTraining)
							{
								service.context.wimaxTraining = true;
								Database.putLong(1036705531, service.context.lastTimeMillis + 21600000L);
								Database.putBoolean(167992800, true);
								Database.logInfo("JuiceDefender.Service", "Enabling WiMax Location training for 6 hours");
								service.applyStatusUpdates(true, 3, 15, 0, null);
							}
						}else
						{   service.applyStatusUpdates(service.context.wimaxControl || service.context.wimaxLocationTraining, 3, 18, _controlState == 1 ? 0 : 4, null);
						}
					}
					// A WiMax location scan is forced only when the state changed.
					if(service.context.wimaxLocationTraining)
					{   service.scanWimaxLocation(_state != _lastState);
					}
					if(_state == 2 && service.context.wimaxDataCheck)
					{   service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 120000L, service.context.wimaxAlarmIntent);
					}
				}
			}
		}else if(26 == msg.what)
		{
			if(service.context.ntAvailable)
			{
				// arg1 carries the preferred network type. Its value is sorted into modeDataOff,
				// modeDataOn or modeAltOn, and any unlisted value logs an error and falls back to
				// modeDataOff.
				int _preferredType = msg.arg1;
				int _mode = -1;
				if(_preferredType != 7 && _preferredType != 4 && _preferredType != 6 && _preferredType != 0 && _preferredType != 3 && _preferredType != 2)
				{
					if(_preferredType != 5 && _preferredType != 1)
					{
						if(_preferredType == 10 || _preferredType == 8 || _preferredType == 9 || _preferredType == 11)
						{   _mode = service.context.modeAltOn;
						}
					}else
					{   _mode = service.context.modeDataOn;
					}
				}else
				{   _mode = service.context.modeDataOff;
				}
				if(_mode == -1)
				{
					Database.logError("JuiceDefender.Service", "Unknown network mode!");
					_mode = service.context.modeDataOff;
				}
				int _lastMode = Database.getInt(27696670);
				// _reduced compares against secondaryNetworkMode and is used only when the mode
				// did not change.
				int _reduced = service.isReducedMode(_mode, service.context.secondaryNetworkMode) ? 1 : 2;
				if(_mode != _lastMode)
				{
					Database.logInfo("JuiceDefender.Service", "Network mode switched by user to " + service.networkTypeName(_mode));
					// The user state is 1 when the new mode is reduced relative to the last stored
					// mode, else 2. The mode is then stored and the override timers and the slot 8
					// rule are reset.
					int _state = service.isReducedMode(_mode, _lastMode) ? 1 : 2;
					Database.putInteger(1532988424, _state);
					Database.putInteger(27696670, _mode);
					service.context.networkStates[2] = _state;
					service.context.alarmManager.cancel(service.context.networkModeOverrideIntent);
					service.handler.removeMessages(112);
					service.context.appStates[2][8] = 0;
					int _controlState = Database.getInt(136686923);
					if(_controlState == _state)
					{
						Database.putInteger(278005188, 2);
						Database.logInfo("JuiceDefender.Service", "Network mode is back to JD control");
					}else if(_state == 1)
					{   Database.putInteger(278005188, 1);
					}
					service.applyStatusUpdates(service.context.ntControl, 2, 18, _state == 1 ? 4 : 3, null);
					if(_state == 2)
					{
						service.applyStatusUpdates(service.context.ntControl, 2, 18, 3, null);
						// Raising the mode arms an override alarm, 2 minutes when it matches the
						// control state or 1 hour otherwise, and may start 6-hour network
						// training.
						long _delay = _controlState == _state ? 120000L : 3600000L;
						service.context.alarmManager.set(AlarmManager.RTC, _delay + service.context.lastTimeMillis, service.context.networkModeOverrideIntent);
						if(service.context.networkTrainingEnabled && !service.context.networkTraining)
						{
							service.context.networkTraining = true;
							Database.putLong(2020078641, service.context.lastTimeMillis + 21600000L);
							Database.putBoolean(-237812630, true);
							Database.logInfo("JuiceDefender.Service", "Enabling Network mode Location training for 6 hours");
							service.applyStatusUpdates(service.context.ntControl, 2, 15, 0, null);
						}
					}else
					{   service.applyStatusUpdates(service.context.ntControl, 2, 18, _controlState == 1 ? 0 : 4, null);
					}
				}else if(_reduced == 2)
				{
					long _l = service.context.lastTimeMillis - service.lastNtSwitchTime - 300L;
					if(_l < 60000L && _l > 0L)
					{   Database.putLong(-447572694, (_l * 15L + Database.getLong(-447572694) * 85L) / 100L);
					}
					service.lastNtSwitchTime = 0L;
				}
			}
		}else if(23 == msg.what)
		{
			// AutoSync follows the same pattern as the radios: a change is stored twice, and
			// turning it off records value 0 when the control state (310282969) is 1, otherwise 4.
			int _state = ContentResolver.getMasterSyncAutomatically() ? 2 : 1;
			if(_state != Database.getInt(-887493190))
			{
				Database.logInfo("JuiceDefender.Service", "User " + Service.getStateText(_state) + " AutoSync");
				Database.putInteger(-887493190, _state);
				Database.putInteger(-1742480814, _state);
				if(_state == 2)
				{   service.applyStatusUpdates(service.context.syncControl, 4, 18, 0, null);
				}else
				{
					int _controlState = Database.getInt(310282969);
					if(_controlState == 1)
					{   Database.putInteger(-1742480814, 2);
					}
					service.applyStatusUpdates(service.context.syncControl, 4, 18, _controlState != 1 ? 4 : 0, null);
				}
			}
		}else if(25 == msg.what)
		{
			// Background data mirrors the AutoSync logic with its own keys and the syncAutoSetting
			// flag.
			int _state = service.context.connectivityManager.getBackgroundDataSetting() ? 2 : 1;
			if(_state != Database.getInt(-1123631218))
			{
				Database.logInfo("JuiceDefender.Service", "User " + Service.getStateText(_state) + " Background Data");
				Database.putInteger(-1123631218, _state);
				Database.putInteger(-472825090, _state);
				if(_state == 2)
				{   service.applyStatusUpdates(service.context.syncAutoSetting, 4, 18, 0, null);
				}else
				{
					int _controlState = Database.getInt(-2102411899);
					if(_controlState == 1)
					{   Database.putInteger(-472825090, 2);
					}
					service.applyStatusUpdates(service.context.syncAutoSetting, 4, 18, _controlState != 1 ? 4 : 0, null);
				}
			}
		}else if(24 == msg.what)
		{
			// The airplane_mode_on system setting maps 1 to 2 and anything else to 1. Only a
			// change from the stored value is acted on.
			int _state = Settings.System.getInt(service.context.contentResolver, "airplane_mode_on", 0) == 1 ? 2 : 1;
			if(_state != Database.getInt(-2068111183))
			{
				Database.logInfo("JuiceDefender.Service", "User " + Service.getStateText(_state) + " airplane mode");
				Database.putInteger(-2068111183, _state);
				Database.putInteger(313067067, _state);
				// Airplane mode off releases reason 16. Turning it on applies reason 16 to data
				// and nt, and to wifi and wimax only where stored booleans allow; the value is 4
				// unless the stored setting is 2, which gives 0.
				if(_state == 1)
				{   service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, false, 16, 0, null);
				}else
				{   service.applyScreenLock(service.context.dataControl, service.context.wifiControl && Database.getBoolean(1115247975), service.context.ntControl, 
											service.context.wimaxControl && Database.getBoolean(-2068113019), false, 16, Database.getInt(759798338) != 2 ? 4 : 0, null);
				}
			}
		}else if(103 == msg.what)
		{
			// Only runs when at least one controlled feature (data, wifi, wimax, sync) is not in
			// state 1.
			if(service.context.dataControl && service.context.networkStates[0] != 1 || service.context.wifiControl && service.context.networkStates[1] != 1 
					|| service.context.wimaxControl && service.context.networkStates[3] != 1 || service.context.syncControl && service.context.networkStates[4] != 1)
			{
				// per feature: the highest-priority rule decides whether it is held enabled
				boolean[] _keptOn = new boolean[6];
				// For each of features 0 to 4, rules are scanned from slot 7 down to 1 and the
				// first nonzero slot decides: 2 keeps the feature on, 1 does not. Example: slot 7
				// at 0 and slot 6 at 1 stops at 6, so the feature is not kept on.
				for(int _f = 0; _f <= 4; _f++)
				{
					for(int _r = 7; _r > 0; _r--)
					{
						if(service.context.appStates[_f][_r] == 2)
						{
							_keptOn[_f] = true;
							break;
						}
						if(service.context.appStates[_f][_r] == 1)
						{   break;
						}
					}
				}
				// Something would actually be turned off only if a controlled feature is neither
				// held on by a rule nor already in state 1.
				if(service.context.dataControl && !_keptOn[0] && service.context.networkStates[0] != 1 || service.context.wifiControl && !_keptOn[1] && service.context.networkStates[1] != 1
						|| service.context.wimaxControl && !_keptOn[3] && service.context.networkStates[3] != 1 || service.context.syncControl && !_keptOn[4] && service.context.networkStates[4] != 1)
				{
					// Without traffic monitoring, reason 8 is applied at once, with ntControl
					// passed as false.
					if(!service.context.trafficEnabled)
					{   service.applyScreenLock(service.context.dataControl, service.context.wifiControl, false, service.context.wimaxControl, service.context.syncControl, 8, 0, null);
					}else if(service.chargeState != 1 && service.context.statsReader.updateDelta() >= service.batchSize << 10)
					{
						Database.logInfo("JuiceDefender.Service", "Data traffic detected (" + service.context.statsReader.delta / 1024 + "KB/" + service.trafficDelay / 1000L + "s), delaying disable");
						if(service.trafficDelay < 120000L)
						{
							service.trafficDelay += service.context.trafficIntervalMs;
							service.batchSize += service.context.trafficKb;
						}
						service.rescheduleAlarm();
					}else
					{
						// No traffic, or low battery: the disable goes ahead with reason 9 and
						// trafficActive is cleared.
						service.trafficActive = false;
						service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 9, 0, null);
					}
				}else
				{
					// If every candidate is held on or already off, reason 9 (8 without traffic
					// monitoring) is still applied, so the remaining controlled features follow
					// the current rules.
					service.trafficActive = false;
					service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 
											service.context.trafficEnabled ? 9 : 8, 0, null);
				}
			}
		}else if(102 == msg.what)
		{
			// Screen off: lastScreenOn is stamped here too, so message 27 and the night checks
			// measure from the last screen change.
			service.lastScreenOn = service.context.lastTimeMillis;
			service.screenLit = false;
			if(service.context.brightnessControl)
			{   service.setOverlay(false);
			}
			// This lock activity launch covers the case where the screen goes dark before the user
			// got past the lock.
			if(service.context.keyguardEnabled && !service.keyguardLocked && !service.userPresent && service.context.keyguardWake && Database.getBoolean(-1715858201))
			{
				service.context.startActivity(service.context.lockIntent);
			}
			if(service.userPresent)
			{
				Database.logInfo("JuiceDefender.Service", "Screen off");
				if(service.context.keyguardEnabled)
				{
					service.context.alarmManager.cancel(service.context.screenOffIntent);
					// The device lock alarm wakes the device after keyguardBaseMs on the home
					// network, or lockRangeMs elsewhere.
					service.context.alarmManager.set(AlarmManager.RTC_WAKEUP, service.context.lastTimeMillis + (service.homeNetwork ? service.context.keyguardBaseMs : service.context.lockRangeMs), service.context.screenOffIntent );
					Database.recordStat(Database.categoryWifi, true, service.context.lastTimeMillis);
					// With keyguardWake, the lock screen is shown after lockExtraMs via an alarm,
					// or at once through message 106 when that delay is 0 or less.
					if(service.context.keyguardWake)
					{	if(service.context.lockExtraMs > 0)
						{	service.context.alarmManager.cancel(service.context.screenOffDelayIntent);
							service.context.alarmManager.set(AlarmManager.RTC_WAKEUP, service.context.lastTimeMillis + service.context.lockExtraMs, service.context.screenOffDelayIntent);
						}else
						{   service.postMessage(106);
						}
					}
				}
				service.userPresent = false;
				// The screen-on holds applied under reason 6 by message 101 are reverted with the
				// same feature flags.
				if(service.context.screenOffEnabled)
				{	service.revertStatusUpdates(service.context.dataControl && service.context.screenDataOff, service.context.wifiControl && service.context.screenWifiOff, 
						service.context.ntControl && service.context.ntScreenOff, service.context.wimaxControl && service.context.wimaxScreenOff, 
						(service.context.syncControl || service.context.syncOtherFlag) && service.context.lockOffSync, 
						6, 0, null);
				}
				if(service.context.loadAppsEnabled)
				{   service.computeIntervals();
				}	
				if(service.nightMode && service.context.screenLockAutoOff)
				{   service.postMessage(131);
				}	
				if(service.context.nightLegacyStop)
				{   service.checkClockApp(0L);
				}
				// A temporary state set by messages 113 or 114 ends at screen off. The persisted
				// copy is cleared too, and reason 12 is reverted.
				if(service.temporaryState != 0)
				{
					service.temporaryState = 0;
					Database.putInteger(-1895564510, 0);
					service.revertStatusUpdates(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 12, 0, null );
				}
				// For data methods other than 0 and 2, message 20 is queued to re-read mobile
				// data, since user changes are compared against the stored user state.
				if(service.context.dataControl && service.context.dataMethod != 2 && service.context.dataMethod != 0)
				{   service.postMessage(20);
				}

				// The lower CPU frequency (after 15 s) and applyGps(1) (after 60 s) are delayed,
				// so a quick return to the screen cancels them in message 101.
				if(service.context.cpuFreqControl)
				{   service.postDelayedMessage(16, 15000L);
				}
				if(service.context.pluginDataControl)
				{   service.postDelayedMessage(17, 60000L);
				}
			}
		}else if(17 == msg.what)
		{
			service.applyGps(1, false);
		}else if(16 == msg.what)
		{
			service.applyMaxCpuFreq(service.context.cpuFreqMid, false);
		}else if(10 == msg.what)
		{   service.requestLocationUpdates(true);
		}else if(11 == msg.what)
		{
			// Location timeout: updates are stopped and the last network-provider location is used
			// instead. Its time is set 30 s in the past before it is stored as currentLocation or
			// lastFix.
			Database.logWarning("JuiceDefender.Service", "Location request timeout");
			service.context.locationManager.removeUpdates(service.context.locationListener);
			service.context.bestLocation = service.context.locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
			if(null != service.context.bestLocation)
			{   
				service.context.bestLocation.setTime(service.context.lastTimeMillis - 30000L);
				if(service.context.useAlternateFix)
				{   service.context.currentLocation = service.context.bestLocation;
				}else
				{   service.context.lastFix = service.context.bestLocation;
				}
				service.updateWifiLocation(service.context.useAlternateFix);
			}else
			{   Database.logInfo("JuiceDefender.Service", "Location currently unavailable, check skipped");
			}
		}else if(13 == msg.what)
		{
			service.context.wifiManager.reconnect();
		}else if(12 == msg.what)
		{
			service.applyStatusUpdates(true, msg.arg1, msg.arg2, 0, null );
		}else if(104 == msg.what)
		{	
			// Wifi auto-disable is meant only while disconnected. currentBssid is non-null only
			// between a wifi connect and disconnect, so a request while connected is just logged.
			if(null != service.currentBssid)
			{   Database.logWarning("JuiceDefender.Service", "WiFi AutoDisable requested while connected!");
			}else
			{
				if(!service.context.wifiLocationTraining)
				{
					// Without training, wifi is held off under reason 10 and a wifi check alarm is
					// set 15 minutes later.
					service.applyStatusUpdates(true, 1, 10, 1, null);
					service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 15L * 60000L, service.context.wifiCheckIntent);
				}else
				{
					// With training, the hold uses reason 15 and the sample for the best
					// location's provider key is advanced. It is saved only when advance reports a
					// change.
					service.applyStatusUpdates(true, 1, 15, 1, null);
					if(null != service.context.bestLocation)
					{	LocationSample _sample = Database.findLocationByKey(service.context.bestLocation.getProvider());
						if(null != _sample)
						{	if(_sample.advance(true))
							{
								Database.logInfo("JuiceDefender.Service", "Training for location " + _sample.getAverageProvider() + ": " + _sample.getScore() + "% complete");
								Database.saveLocation(_sample);
							}
						}else
						{   Database.logWarning("JuiceDefender.Service", "Current location is still unknown!");
						}
					}
				}
				// Losing wifi ends the home network state, and when the user is away message 27
				// reschedules the lock.
				if(service.context.ssidCheck)
				{	service.homeNetwork = false;
					if(!service.userPresent)
					{   service.postMessage(27);
					}
				}
			}
		}else if(105 == msg.what)
		{
			service.applyStatusUpdates(true, 1, 10, 0, null);
		}else if(110 == msg.what)
		{
			// Override expiry messages 109 to 112 each revert the reason 18 hold for one feature.
			// Going by the flag order of the other calls, 110 handles wifi, 111 wimax, 109 data
			// and 112 nt.
			service.revertStatusUpdates(false, true, false, false, false, 18, 0, null );
		}else if(123 == msg.what)
		{
			// Same auto-disable step as wifi without training: the wimax hold for reason 10 with a
			// recheck 15 minutes later. Message 124 releases it.
			service.applyStatusUpdates(true, 3, 10, 1, null);
			service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 15L * 60000L, service.context.wimaxCheckIntent);
		
		
		}else if(124 == msg.what)
		{   service.applyStatusUpdates(true, 3, 10, 0, null);
		}else if(111 == msg.what)
		{
			service.revertStatusUpdates(false, false, false, true, false, 18, 0, null );
		}else if(109 == msg.what)
		{
			service.revertStatusUpdates(true, false, false, false, false, 18, 0, null );		
		}else if(112 == msg.what)
		{
			service.revertStatusUpdates(false, false, true, false, false, 18, 0, null );
		}else if(113 == msg.what)
		{
			// Messages 113 and 114 set a temporary state (2 or 1) under reason 12 and persist it
			// so it survives restarts. Message 115 undoes it by the recorded kind.
			service.temporaryState = 2;
			Database.putInteger(-1895564510, 2);
			service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncAutoSetting || (service.context.syncControl && !service.context.syncOtherFlag), 
									12, 2, null);
			service.updateNotification();
		}else if(114 == msg.what)
		{
			service.temporaryState = 1;
			Database.putInteger(-1895564510, 1);
			service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncAutoSetting || (service.context.syncControl && !service.context.syncOtherFlag), 
									12, 1, null);
			service.updateNotification();
		}else if(115 == msg.what)
		{
			if(service.temporaryState == 1)
			{   service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncAutoSetting || (service.context.syncControl && !service.context.syncOtherFlag), 
										12, 0, null);
			}else if(service.temporaryState == 2)
			{   service.revertStatusUpdates(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncAutoSetting || (service.context.syncControl && !service.context.syncOtherFlag), 
										12, 0, null);
			}
			service.temporaryState = 0;
			Database.putInteger(-1895564510, 0);
			service.updateNotification();
		}else if(106 == msg.what)
		{
			// Shortens the screen timeout to 5000 and raises the lock-showing flag before starting
			// the lock activity, which message 100 later checks.
			service.applyScreenTimeout(5000, false, false); 
			Database.putBoolean(-1715858201, true);
			service.context.startActivity(service.context.lockIntent);
		}else if(107 == msg.what)
		{   service.postMessage(100);
		}else if(27 == msg.what)
		{
			service.context.alarmManager.cancel(service.context.screenOffIntent);
			// The lock time counts from lastScreenOn, not from now. Example: screen off 60 s ago
			// with keyguardBaseMs 300000 gives a lock in 240 s, and the logged value can go
			// negative once that time has passed.
			service.context.alarmManager.set(AlarmManager.RTC, service.lastScreenOn + (service.homeNetwork ? service.context.keyguardBaseMs : service.context.lockRangeMs), service.context.screenOffIntent);
			Database.logInfo("JuiceDefender.Service", "Device lock timeout updated, will lock in " + (service.lastScreenOn + (service.homeNetwork ? service.context.keyguardBaseMs : service.context.lockRangeMs) - service.context.lastTimeMillis) / 1000L + "s");
		}else if(108 == msg.what)
		{
			// Device lock alarm fired: the keyguard is re-enabled and the event recorded. With
			// keyguardWake, the lock screen is shown with the lock timeout.
			service.keyguardLocked = true;
			Database.recordStat(Database.categoryWifi, false, service.context.lastTimeMillis);
			service.context.keyguardManager.exitKeyguardSecurely(null);
			service.context.keyguardLock.reenableKeyguard();
			Database.logInfo("JuiceDefender.Service", "Device locked");
			if(service.context.keyguardWake)
			{	service.applyScreenTimeout(service.context.lockTimeoutMs, false, false);
				Database.putBoolean(-1715858201, false);
				service.context.startActivity(service.context.lockIntent);
			}
		}else if(116 == msg.what)
		{
			// A schedule start is ignored on low battery or while a schedule is already active.
			// scheduleActive is cleared by message 117.
			if(service.chargeState != 1 && !service.scheduleActive)
			{
				service.scheduleActive = true;
				Database.logInfo("JuiceDefender.Service", "Schedule start");
				if(service.context.wifiLocationTraining)
				{   service.scanLocation(false);
				}
				if(service.context.wimaxLocationTraining)
				{	service.scanWimaxLocation(false);
				}
				if(service.context.networkTrainingEnabled)
				{	service.checkNetworkCell();
				}
				service.applyScreenLock(service.context.dataControl && service.context.scheduleData, service.context.wifiControl && service.context.scheduleWifi, 
										service.context.ntControl && service.context.scheduleNt, service.context.wimaxControl && service.context.scheduleWimax, 
										(service.context.syncControl || service.context.syncOtherFlag) && service.context.scheduleSync, 
										2, 2, null);
				if(service.context.ntControl && service.context.scheduleNt)
				{
					service.applyStatusUpdates(true, 2, 8, 0, null );
					service.context.alarmManager.cancel(service.context.ntTimeoutIntent);
				}
				service.context.alarmManager.cancel(service.context.serviceCheckIntent);
				// The service check interval is one day divided by the stored count: a count of 24
				// gives 3600000 ms.
				service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + (86400000L / Database.getLong(-1927551577)), service.context.serviceCheckIntent);
                // With no network, the stop alarm is deferred via scheduleStopPending. The first
                // connection in message 3 arms it from that moment.
                if(service.lastNetworkMode == -1)
				{   service.scheduleStopPending = true;
				}else
				{
					PendingIntent pIntent = PendingIntent.getBroadcast(service.context, 0, new Intent("com.bravalia.juicedefender.action.SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
					service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.scheduleIntervalMs, pIntent);
				}
			}
		}else if(117 == msg.what)
		{
			service.scheduleActive = false;
			Database.logInfo("JuiceDefender.Service", "Schedule stop");
			service.revertStatusUpdates(service.context.dataControl && service.context.scheduleData, service.context.wifiControl && service.context.scheduleWifi, 
									service.context.ntControl && service.context.scheduleNt, service.context.wimaxControl && service.context.scheduleWimax, 
									(service.context.syncControl || service.context.syncOtherFlag) && service.context.scheduleSync, 
									2, 0, null);
			
		}else if(118 == msg.what )
		{
			// Duplicate battery checks already queued are dropped, since this run reads the
			// current battery state anyway.
			service.handler.removeMessages(118);
			int _oldState = service.chargeState;
			// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky
			// battery broadcast without keeping a receiver.
			Intent extras = service.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
			int _level = extras.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int _scale = extras.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Example: level 45 of scale 100 gives 45. Missing extras count as 100%, so a failed
			// read never looks like a low battery.
			int _percent = (_level >= 0 && _scale > 0 ? _level * 100 / _scale : 100);
			// chargeState is 0 normal, 1 low or 2 charging. The charger checks run after the low
			// check, so charging overrides low.
			service.chargeState = 0;
			if(_percent < service.context.batteryThreshold && service.context.batteryCheck)
			{   Database.logInfo( "JuiceDefender.Service", "Battery low!");
				service.chargeState = 1;
			}
			int _chargeType = extras.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		    // With chargerPower set, a charger counts only from 90% upward.
		    boolean _chargerCounts = !service.context.chargerPower || _percent >= 90;
			
			if( _chargeType == BatteryManager.BATTERY_PLUGGED_AC && service.context.acPower && _chargerCounts)
			{
				service.chargeState = 2;
			}
		
			if(_chargeType == BatteryManager.BATTERY_PLUGGED_USB && service.context.usbPower && _chargerCounts)
			{   service.chargeState = 2;
			}
			// With bluetoothCharger on, plugging in (AC or USB) holds Bluetooth on under reason 4.
			// Unplugging releases it, and when a device was connected it also sets a reason 8 hold
			// and a 30 s Bluetooth alarm.
			if(service.context.bluetoothCharger)
			{
				boolean _wasPluggedIn = service.pluggedIn;
				service.pluggedIn = _chargeType == BatteryManager.BATTERY_PLUGGED_AC || _chargeType == BatteryManager.BATTERY_PLUGGED_USB;
				if(service.pluggedIn != _wasPluggedIn)
				{
					if(service.pluggedIn)
					{
						service.context.alarmManager.cancel(service.context.btStateIntent);
						service.applyStatusUpdates(true, 5, 4, 2, null);
						service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][8] != 0, 5, 8, 0, null );
					}else
					{	if(service.btStateRecorded)
						{
							service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][8] == 0, 5, 8, 3, null );
							service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 30000L, service.context.btStateIntent);
						}
						service.applyStatusUpdates(true, 5, 4, 0, null );
					}
				}
			}
			service.context.alarmManager.cancel(service.context.batteryCheckIntent);
			// The next check is half the distance to the threshold in minutes, clamped to 5..30.
			// Example: 45% against a 15% threshold gives 15 minutes, 17% gives 1, raised to 5. It
			// is set only when the state is normal or a charger is plugged in.
			if( service.context.batteryCheck && ( service.chargeState == 0 || _chargeType > 0))
			{	int next = Math.max(5, Math.min( 30, Math.abs(_percent - service.context.batteryThreshold) / 2 ));
				service.context.alarmManager.set(AlarmManager.RTC, next * 60000L + service.context.lastTimeMillis, service.context.batteryCheckIntent);
			}
			// Charge state changes reload the app lists, rescan trained locations unless the
			// battery is low, and reapply reason 4 with the new charge state.
			if(service.chargeState != _oldState)
			{
				if(service.context.loadAppsEnabled)
				{   service.loadAppLists();
					service.computeIntervals();
				}
				if(service.context.wifiLocationTraining && service.chargeState != 1)
				{   service.scanLocation(false);
				}
				if(service.context.wimaxLocationTraining && service.chargeState != 1)
				{	service.scanWimaxLocation(false);
				}
				if(service.context.networkTrainingEnabled && service.chargeState != 1)
				{	service.checkNetworkCell();
				}
				service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 4, service.chargeState, null );
				if(service.context.ntControl && service.chargeState == 2)
				{
					service.applyStatusUpdates(true, 2, 8, 0, null );
					service.context.alarmManager.cancel(service.context.ntTimeoutIntent);
				}
			}
			Database.recordStat(Database.categoryGps, service.chargeState == 2, service.context.lastTimeMillis);
			
			
		}else if(126 == msg.what)
		{
			// Each Bluetooth connection increments the connected count, which message 127
			// decrements. It also records whether a call was active and whether power was plugged
			// in, for later use.
			service.btHeadsetLevel++;
			Database.putInteger(-714410366, service.btHeadsetLevel);
			service.btStateNext = service.callActive;
			service.btStateRecorded = service.pluggedIn;
			service.context.alarmManager.cancel(service.context.btStateIntent);
			service.context.alarmManager.cancel(service.context.btCheckIntent);
			service.applyStatusUpdates(service.context.bluetoothControl, 5, 9, 2, null );
			// The connected device's address is needed only to re-enable headset-on-call for audio
			// devices or to reorder the reconnect list.
			if(service.context.bluetoothReconnect || (service.context.btHeadsetEnabled && !service.context.btHeadsetActive))
			{
				String _k = DeviceUtil.getConnectedAddress();
				if(_k != null)
				{
					if(service.context.btHeadsetEnabled && !service.context.btHeadsetActive)
					{	 
						BluetoothClass btClass = service.context.bluetoothAdapter.getRemoteDevice(_k).getBluetoothClass();
						if(btClass.hasService(BluetoothClass.Service.AUDIO))
						{
							Database.putBoolean(1876176961, true);
							service.context.btHeadsetActive = true;
							service.context.btCallDelayCount = 5;
							Database.logInfo("JuiceDefender.Service", "Bluetooth connected to a headset/handsfree device, enable on call reactivated");
						}
					}
					if(service.context.bluetoothReconnect)
					{
						removeMessages(31);
						// The connected device moves to the front of the reconnect list and the
						// rest keep their order. Example: [A, B, C] with C connected becomes [C,
						// A, B], and the array is reloaded from Database.
						if(!service.context.btDevices[0].equals(_k))
						{
							int idx = 0;
							for(int _i2 = 1; _i2 < service.context.btDevices.length; _i2++)
							{   if(service.context.btDevices[_i2].equals(_k))
								{   idx = _i2;
								}
							}
							if(idx > 0)
							{	
								java.util.ArrayList<String> _list = new java.util.ArrayList<String>();
								_list.add(_k);
								for(int _i3 = 0; _i3 < service.context.btDevices.length; _i3++)
								{   if(_i3 != idx)
									{   _list.add(service.context.btDevices[_i3]);
									}
								}
								Database.putStringList(825458763, _list);
								service.context.btDevices = Database.getStringArray(825458763);
								Database.logInfo("JuiceDefender.Service", "Bluetooth device with priority " +( idx + 1) + " repriorizited to 1");
								
							}
						}
					}
				}
			}
			
		}else if(127 == msg.what)
		{
			// Disconnects are counted down, clamped at 0, and at 0 the flags recorded by message
			// 126 are cleared.
			service.btHeadsetLevel--;
			if(service.btHeadsetLevel < 0)
			{   
				service.btHeadsetLevel = 0;
				service.btStateNext = false;
				service.btStateRecorded = false;
			}
			Database.putInteger(-714410366, service.btHeadsetLevel);
			if(service.context.bluetoothControl && 0 == service.btHeadsetLevel)
			{
				// When the last device leaves while Bluetooth is on, a reason 8 hold is set with
				// an auto-disable alarm after bluetoothTimeoutMs, and the reason 9 hold is
				// released.
				if(Database.getInt(3034545) == 2)
				{
					service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][8] == 0, 5, 8, 3, null );
					service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.bluetoothTimeoutMs, service.context.btStateIntent);
				}
				service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][9] != 0, 5, 9, 0, null );
			}
		}else if(129 == msg.what)
		{
			Database.logInfo("JuiceDefender.Service", "Bluetooth AutoDisable timeout reached");
			// Auto-disable timeout: the charger hold (4), the reason 8, 7 and user reason 18 holds
			// are each released, but only where a rule slot is set.
			service.applyStatusUpdates(service.context.bluetoothCharger && (!service.btStateRecorded || service.btHeadsetLevel == 0) && service.context.appStates[5][4] != 0, 5, 4, 0, null );
			service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][8] != 0, 5, 8, 0, null );
			service.applyStatusUpdates(service.context.bluetoothControl && service.context.loadAppsEnabled && service.context.appStates[5][7] != 0, 5, 7, 0, null );
			service.applyStatusUpdates(service.context.bluetoothControl && service.context.appStates[5][18] != 0, 5, 18, 0, null );

		}else if(31 == msg.what)
		{
			// Reconnect chain runs only while Bluetooth is not stored as off. arg1 indexes
			// btDevices.
			if(Database.getInt(3034545) != 1)
			{
				int _deviceIndex = msg.arg1;
				int _connectResult = DeviceUtil.connectHeadsetDevice(service.context.bluetoothAdapter.getRemoteDevice(service.context.btDevices[_deviceIndex]));
				// Result 1 tries the next device 8 s later until the list ends. Result -1 counts
				// as connected, so the level is raised to 1 if it was 0.
				if(_connectResult == 1)
				{

					_deviceIndex++;
					if(_deviceIndex < service.context.btDevices.length)
					{   sendMessageDelayed(obtainMessage(31, _deviceIndex, 0), 8000L);
					
					}
				}else if(-1 == _connectResult)
				{
					if(service.btHeadsetLevel == 0)
					{
						service.btHeadsetLevel = 1;
						Database.putInteger(-714410366, service.btHeadsetLevel);
					}
				}else
				{   Database.logWarning("JuiceDefender.Service", "Error during force reconnect");
				}
			}
			
			
		}else if(130 == msg.what)
		{

			// Restarts the reconnect chain from the first device.
			sendMessage(obtainMessage(31, 0, 0));
			
		}else if(35 == msg.what)
		{
			 if(service.context.btHeadsetEnabled)
			 {
				// On a call with headset-on-call active, Bluetooth is held on under reason 12 and
				// a check alarm is set after bluetoothReconnectDelay.
				if(service.callActive)
				{
					if(service.context.btHeadsetActive)
					{
						service.applyStatusUpdates(true, 5, 12, 2, null );
						service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.bluetoothReconnectDelay, service.context.btCheckIntent);
					}
				}else
				{
					// Each call-state message without an active call, while no device is
					// connected, uses up one of btCallDelayCount chances. At 0 the headset-on-call
					// feature is turned off and its stored flag cleared.
					if(service.context.btHeadsetEnabled && service.context.btHeadsetActive && service.btHeadsetLevel == 0 && service.context.btCallDelayCount > 0)
					{
						service.context.btCallDelayCount--;
						if(service.context.btCallDelayCount == 0)
						{
							Database.putBoolean(1876176961, false);
							service.context.btHeadsetActive = false;
						}
					}
					// If a call was active when the device connected, the hold moves from reason 9
					// to a reason 8 hold with a 30 s Bluetooth alarm.
					if(service.btStateNext)
					{
						service.applyStatusUpdates(true, 5, 8, 3, null );
						service.applyStatusUpdates(true, 5, 9, 0, null );
						service.context.alarmManager.cancel(service.context.btStateIntent);
						service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 30000L, service.context.btStateIntent);
					}
					service.applyStatusUpdates(true, 5, 12, 0, null );
					service.context.alarmManager.cancel(service.context.btCheckIntent);
				}
			}
			
		}else if(128 == msg.what)
		{
			// Releases the call hold (reason 12) only when no Bluetooth device is connected.
			if(service.context.btHeadsetEnabled)
			{   if(service.btHeadsetLevel == 0)
				{   service.applyStatusUpdates(true, 5, 12, 0, null );
				}
			}
		}else if(4 == msg.what)
		{
			// Data is stored as on but no connection came up. For methods 1 and 2 the mobile radio
			// is turned off and back on 7 s later (message 5), but only while no call is in
			// progress. Method 3 refreshes the preferred APN instead.
			if(service.context.networkStates[0] == 2 && !service.dataConnected)
			{
				if(service.context.dataMethod == 1 || service.context.dataMethod == 2)
				{
					if(service.context.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
					{
						Database.logWarning("JuiceDefender.Service", "Mobile data not yet connected, refreshing cell radio");
						service.setMobileRadio(false);
						service.postDelayedMessage(5, 7000L);
					}
				}else if(service.context.dataMethod == 3)
				{   DeviceUtil.refreshPreferredApn(service.context.contentResolver);
				}
			}
			
		}else if(5 == msg.what)
		{   service.setMobileRadio(true);
		}else if(41 == msg.what)
		{   service.context.sendBroadcast(new Intent("com.bravalia.juicedefender.system.action.CHECK_NT"));
		}else if(119 == msg.what)
		{  service.applyStatusUpdates(true, 2, 8, 0, null );
		}else if(8 == msg.what)
		{
			// Periodic stats job: queued copies are removed first so only one 15-minute (900000
			// ms) cycle runs.
			service.handler.removeMessages(8);
			Database.updateStats();
			service.context.lastMode = Database.getInt(109757599);
			sendEmptyMessageDelayed(8, 900000L);
		}else if(120 == msg.what)
		{   service.applyThirdPartyRequests();
		}else if(40 == msg.what)
		{   service.checkClockApp(15000L);
		}else if(125 == msg.what )
		{   service.updateDaylightBrightness();
		}else if(131 == msg.what)
		{
			// Night start check. A present user's current time counts as the last screen activity.
			if(service.userPresent)
			{   service.lastScreenOn = service.context.lastTimeMillis;
			}
			// With nightKeepData on and a call in progress, night start is retried in 30 minutes.
			if(service.context.nightKeepData && service.context.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
			{
				service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 30L * 60000L, service.context.nightStartIntent);
				Database.logInfo("JuiceDefender.Service", "Night schedule delayed, phone off hook");
			}else
			{
				service.context.alarmManager.cancel(service.context.serviceCheckIntent);
				service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + (3600000L / Database.getLong(-1927551577)), service.context.serviceCheckIntent);
				
				// If the screen was used within the last 30 minutes and night began less than
				// nightStartHoldMs ago, the start is delayed 30 minutes, or skipped when under 30
				// minutes of night remain.
				if(service.context.nightStartHoldMs > 0L && service.lastScreenOn + 30L * 60000L > service.context.lastTimeMillis && service.context.nightStartMs + service.context.nightStartHoldMs > service.context.lastTimeMillis)
				{
					if(service.context.lastTimeMillis + 30L * 60000L < service.context.nightEndMs)
					{
						Database.logInfo("JuiceDefender.Service", "Night schedule delayed, user activity detected");
						service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + 30L * 60000L, service.context.nightStartIntent);					
					}else
					{   Database.logInfo("JuiceDefender.Service", "Night schedule skipped!");
					}
				}else if(service.context.nightEndHoldMs > 0L && service.context.nightEndMs - service.context.nightEndHoldMs < service.lastScreenOn)
				{   Database.logInfo("JuiceDefender.Service", "Night schedule skipped!");
				}else
				{   service.postMessage(141);
				}
			}
		}else if(141 == msg.what)
		{
			// Night start runs its one-time setup only once; later messages just recompute the end
			// alarm.
			if(!service.nightMode)
			{
				Database.logInfo("JuiceDefender.Service", "Night schedule start");
				Database.putBoolean(-897072630, true);
				service.nightMode = true;
				service.context.updateScheduleAlarm(false);
				service.context.updatePeakScheduleAlarm(service.peakActive);
				if(service.context.nightSilent)
				{   service.applyRingerMode(service.context.nightVibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT, false);   
				}
				if(service.context.nightKeepData)
				{   service.setAirplaneMode(2, false);
				}
			}
			// The night end is rolled forward a day at a time until it lies in the future. An end
			// 2 days stale moves by 172800000 ms.
			while(service.context.nightEndMs < service.context.lastTimeMillis)
			{   service.context.nightEndMs += 86400000L;
			}
			long e=service.context.nightEndMs;
			if(service.context.screenLockAutoOff)
			{
				// An earlier alarm clock time ends the night sooner, so the device is back to
				// normal before the alarm.
				long _alarm=service.context.getNextAlarmTime();
				if(_alarm > 0L)
				{   e=Math.min(_alarm, e);
				}
			}
			Database.logInfo("JuiceDefender.Service","Night schedule end set at " + DateUtils.formatDateTime(service.context, e, DateUtils.FORMAT_SHOW_TIME));
			service.context.alarmManager.cancel(service.context.nightStopIntent);
			// The stop alarm fires 15 s before the chosen end and wakes the device.
			service.context.alarmManager.set(AlarmManager.RTC_WAKEUP, e - 15000L, service.context.nightStopIntent);
			// Night holds are applied under reason 3 with value 1, and message 132 reverts them
			// with value 0.
			service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 3, 1, null );
		}else if(132 == msg.what)
		{
			if(service.nightMode)
			{
				Database.logInfo("JuiceDefender.Service", "Night schedule end");
				service.nightMode = false;
				Database.putBoolean(-897072630, false);
				// Night end re-enables the ordinary schedule only if it is enabled and no peak
				// schedule is active.
				service.context.updateScheduleAlarm(service.context.scheduleEnabled && !service.peakActive);
				service.context.updatePeakScheduleAlarm(service.peakActive);
				service.applyRingerMode(AudioManager.RINGER_MODE_NORMAL, true);
				service.setAirplaneMode(1, true);
				service.applyScreenLock(service.context.dataControl, service.context.wifiControl, service.context.ntControl, service.context.wimaxControl, service.context.syncControl, 3, 0, null );
				if(service.context.btHeadsetEnabled && !service.context.btHeadsetActive)
				{
					Database.putBoolean(1876176961, true);
					service.postMessage(140);
				}
				// Start and end move together by whole days, so the night keeps its length.
				while(service.context.nightStartMs < service.context.lastTimeMillis)
				{
					service.context.nightStartMs += 86400000L;
					service.context.nightEndMs += 86400000L;
				}
				service.context.updateNightAlarm(service.context.nightEnabled);
			}
		}else if(133 == msg.what)
		{
			// Peak-schedule counterpart of message 116: the same guards, peak flags, reason 5 and
			// a deferred stop when offline.
			if(service.chargeState != 1 && !service.scheduleActive)
			{
				service.scheduleActive = true;
				Database.logInfo("JuiceDefender.Service", "Schedule start (peak)");
				if(service.context.wifiLocationTraining)
				{   service.scanLocation(false);
				}
				if(service.context.wimaxLocationTraining)
				{	service.scanWimaxLocation(false);
				}
				if(service.context.networkTrainingEnabled)
				{	service.checkNetworkCell();
				}
				service.applyScreenLock(service.context.dataControl && service.context.peakData, service.context.wifiControl && service.context.peakWifi, 
										service.context.ntControl && service.context.peakNt, service.context.wimaxControl && service.context.peakWimax, 
										(service.context.syncControl || service.context.syncOtherFlag) && service.context.peakSync, 
										5, 2, null);
				if(service.context.ntControl && service.context.peakNt)
				{
					service.applyStatusUpdates(true, 2, 8, 0, null );
					service.context.alarmManager.cancel(service.context.ntTimeoutIntent);
				}
				if(service.lastNetworkMode == -1 )
				{   service.peakStopPending = true;
				}else
				{
					PendingIntent pIntent = PendingIntent.getBroadcast(service.context, 0, new Intent("com.bravalia.juicedefender.action.PEAK_SCHEDULE_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
					service.context.alarmManager.set(AlarmManager.RTC, service.context.lastTimeMillis + service.context.peakDelayMs, pIntent);
				}
			}
		}else if(134 == msg.what)
		{
			service.scheduleActive = false;
			Database.logInfo("JuiceDefender.Service", "Schedule stop (peak)");
			service.revertStatusUpdates(service.context.dataControl && service.context.peakData, service.context.wifiControl && service.context.peakWifi, 
									service.context.ntControl && service.context.peakNt, service.context.wimaxControl && service.context.peakWimax, 
									(service.context.syncControl || service.context.syncOtherFlag) && service.context.peakSync, 
									5, 0, null);
			
		}else if(135 == msg.what)
		{
			service.peakActive = true;
			Database.logInfo("JuiceDefender.Service", "Peak schedule start");
			Database.putBoolean(-1568940655, true);
			service.context.updateScheduleAlarm(false);
			service.context.updatePeakScheduleAlarm(true);
			// The peak holds are applied at start only when peakRepeatMs is 0.
			if(service.context.peakRepeatMs == 0L)
			{
				if(service.context.wifiLocationTraining)
				{   service.scanLocation(false);
				}
				if(service.context.wimaxLocationTraining)
				{	service.scanWimaxLocation(false);
				}
				if(service.context.networkTrainingEnabled)
				{	service.checkNetworkCell();
				}
				service.applyScreenLock(service.context.dataControl && service.context.peakData, service.context.wifiControl && service.context.peakWifi, 
										service.context.ntControl && service.context.peakNt, service.context.wimaxControl && service.context.peakWimax, 
										(service.context.syncControl || service.context.syncOtherFlag) && service.context.peakSync, 
										5, 2, null);
			}
			// Same action and FLAG_UPDATE_CURRENT make the same PendingIntent, so the cancel
			// removes any earlier peak stop before it is set for peakEndMs.
			PendingIntent pIntent = PendingIntent.getBroadcast(service.context, 0, new Intent("com.bravalia.juicedefender.action.PEAK_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
			service.context.alarmManager.cancel(pIntent);
			service.context.alarmManager.set(AlarmManager.RTC, service.context.peakEndMs, pIntent);
			
		}else if(136 == msg.what)
		{
			service.peakActive = false;
			Database.putBoolean(-1568940655, false);
			Database.logInfo("JuiceDefender.Service", "Peak schedule end");
			service.context.updatePeakScheduleAlarm(false);
			// With the peak over, the ordinary schedule is re-enabled only when enabled and night
			// mode is off.
			service.context.updateScheduleAlarm(service.context.scheduleEnabled && !service.nightMode );
			service.applyScreenLock(service.context.dataControl && service.context.peakData, service.context.wifiControl && service.context.peakWifi, 
									service.context.ntControl && service.context.peakNt, service.context.wimaxControl && service.context.peakWimax, 
									(service.context.syncControl || service.context.syncOtherFlag) && service.context.peakSync, 
									5, 0, null);
			if(service.context.btHeadsetEnabled && !service.context.btHeadsetActive)
			{
				Database.putBoolean(1876176961, true);
				service.postMessage(140);
			}
			// Like the night window, the peak window is moved forward whole days until its start
			// is in the future.
			while(service.context.peakStartMs < service.context.lastTimeMillis)
			{
				service.context.peakStartMs += 86400000L;
				service.context.peakEndMs += 86400000L;
			}
			service.context.updatePeakAlarm(service.context.peakEnabled);
			
		}else if(137 == msg.what)
		{
			service.loadAppLists();
			if(service.context.loadAppsEnabled)
			{   service.computeIntervals();
			}
		}else if(138 == msg.what)
		{
			if(service.context.brightnessControl)
			{
				// Brightness mode goes back to automatic and the overlay is removed.
				service.applyBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, true);
				Database.putBoolean(1056422787, false);
				service.setOverlay(false);
			}
		}else if(139 == msg.what)
		{
			if(service.context.brightnessControl)
			{
				// Manual mode is forced only when neither filterOn nor dimmer is set. The overlay
				// is shown in both cases.
				if(!service.context.filterOn && !service.context.dimmer)
				{   service.applyBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, false);
				}
				Database.putBoolean(1056422787, true);
				service.setOverlay(true);
			}			
		}else if(140 == msg.what)
		{
			// Reloads the headset-on-call flag from Database. When it is on, the 5 chances are
			// reset, and during a call the call handling runs again.
			service.context.btHeadsetActive = Database.getBoolean(1876176961);
			if(service.context.btHeadsetActive) service.context.btCallDelayCount = 5;
			if(service.callActive)
			{	service.postMessage(35);
			}
		}else if(121 == msg.what)
		{ 
			// Charger plug events only trigger a full battery check.
			sendEmptyMessage(118);
			Database.logInfo("JuiceDefender.Service", "Charger connected");
		}else if(122 == msg.what)
		{
			sendEmptyMessage(118);
			Database.logInfo("JuiceDefender.Service", "Charger disconnected");
		}else if(50 == msg.what)
		{   service.startMonitoring();
		}else if(53 == msg.what)
		{
			// Four days (345600000 ms) after the stored timestamp, the stored flag is cleared once
			// any connection has been seen. Otherwise the check is repeated every 15 minutes.
			if(Database.getLong(1236551224) + 345600000L < service.context.lastTimeMillis)
			{
					
				if(service.lastSignalState != -1)
				{
					 Database.putBoolean(2129613866, false);
				}else
				{   service.handler.sendEmptyMessageDelayed(53, 900000L);
				}
			}
		}else if(51 == msg.what)
		{
			// All features are reverted for reason 20 and Database's preference cache is cleared.
			service.applyScreenLock(true, true, true, true, true, 20, 0, null );
			service.applyStatusUpdates(true, 5, 20, 0, null );
			Database.clearPrefCache();
		}
        // Elapsed time for this message. It is logged only from 2 s upward, and only when the
        // screen-off feature is off or the user is present.
        long _l2 = (System.currentTimeMillis() - service.context.lastTimeMillis);
		if(_l2 >= 100L && (!service.context.screenOffEnabled || service.userPresent) && _l2 >= 2000L)
		{
			Database.logInfo("JuiceDefender.Service", _l2 + "ms elapsed");
		}
		// Busy time builds up across messages and is written as a stat once it passes 5 s, then
		// restarts from 0.
		service.busyTimeMs += _l2;
		if(service.busyTimeMs > 5000L)
		{
			Database.recordStatInterval(Database.categoryUnused, service.busyTimeMs, service.context.lastTimeMillis);
			service.busyTimeMs = 0L;
			
		}
		service.wakeLock.isHeld();
		// Ends the 8 s hold taken at the start and leaves a short 500 ms hold after the message.
		service.wakeLock.release();
		service.wakeLock.acquire(500L);
	}
}
