package com.bravalia.juicedefender;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/*
 * The device's facilities the settings cannot reach: the root shell, the CPU frequency files, the hidden radio
 * calls (WiMAX, mobile data, APN), the Bluetooth headset and the activity watcher. Each call returns its
 * failure value where the device lacks the facility.
 */
final class DeviceUtil {
	private static final String logTag = "JuiceDefender.DeviceUtil";
	private static final Uri apnUri = Uri.parse("content://telephony/carriers");
	// appended to the APN names and types to keep the data connection down
	private static final String apnSuffix = "-jd";
	static String lastOutput = "";
	private static Object wimaxManager;
	static BluetoothHeadset headset;

	private DeviceUtil() {
	}

	// runs a command in a root shell; 0 when it ran and exited cleanly
	static int runSuCommand(String command, boolean wait) {
		lastOutput = "";
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream input = new DataOutputStream(process.getOutputStream());
			input.writeBytes(command + "\nexit\n");
			input.flush();
			input.close();
			if (!wait) {
				return 0;
			}
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = output.readLine()) != null) {
				text.append(line).append('\n');
			}
			int result = process.waitFor();
			process.destroy();
			lastOutput = text.toString().trim();
			return result;
		} catch (IOException e) {
			Database.logWarning(logTag, "Root shell unavailable: " + e.getMessage());
		} catch (InterruptedException e) {
			Database.logWarning(logTag, "Root shell interrupted");
		}
		return -1;
	}

	private static int readCpuFreq(String file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(AospSetup.cpufreqDir, file)));
			try {
				return Integer.parseInt(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}

	static int getMinCpuFreq() {
		return readCpuFreq("scaling_min_freq");
	}

	static int getMaxCpuFreq() {
		return readCpuFreq("scaling_max_freq");
	}

	static boolean setMinCpuFreq(int freq) {
		return runSuCommand("echo " + freq + " > " + new File(AospSetup.cpufreqDir, "scaling_min_freq"), true) == 0;
	}

	static boolean setMaxCpuFreq(int freq) {
		return runSuCommand("echo " + freq + " > " + new File(AospSetup.cpufreqDir, "scaling_max_freq"), true) == 0;
	}

	static boolean hasWimax(Context context) {
		wimaxManager = context.getSystemService("wimax");
		return wimaxManager != null;
	}

	// 1 disabled, 3 enabled, other values while switching; 0 when unknown
	static int getWimaxState() {
		try {
			return (Integer) wimaxManager.getClass().getMethod("getWimaxState").invoke(wimaxManager);
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean setWimaxState(boolean enable) {
		try {
			return (Boolean) wimaxManager.getClass().getMethod("setWimaxEnabled", boolean.class).invoke(wimaxManager, enable);
		} catch (Exception e) {
			return false;
		}
	}

	// the phone service's own data connectivity switch
	static boolean setDataConnectivity(boolean enable) {
		try {
			IBinder binder = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "phone");
			Object phone = Class.forName("com.android.internal.telephony.ITelephony$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
			return (Boolean) phone.getClass().getMethod(enable ? "enableDataConnectivity" : "disableDataConnectivity").invoke(phone);
		} catch (Exception e) {
			return false;
		}
	}

	// the system's mobile data setting
	static boolean setMobileDataEnabled(ConnectivityManager connectivityManager, boolean enable) {
		try {
			connectivityManager.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(connectivityManager, enable);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// renames every APN so that no data connection can be set up, or restores the names
	static boolean setApnState(ContentResolver resolver, boolean enable) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(apnUri, new String[] { "_id", "apn", "type" }, null, null, null);
			if (cursor == null) {
				return false;
			}
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("apn", apnName(cursor.getString(1), enable));
				values.put("type", apnName(cursor.getString(2), enable));
				resolver.update(ContentUris.withAppendedId(apnUri, cursor.getLong(0)), values, null, null);
			}
			return true;
		} catch (Exception e) {
			Database.logWarning(logTag, "APN table unavailable: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static String apnName(String name, boolean enable) {
		if (name == null) {
			name = "";
		}
		boolean suffixed = name.endsWith(apnSuffix);
		if (enable) {
			return suffixed ? name.substring(0, name.length() - apnSuffix.length()) : name;
		}
		return suffixed ? name : name + apnSuffix;
	}

	// clears whatever keeps mobile data down: the data setting and renamed APNs
	static void tryEnableData(Context context) {
		setMobileDataEnabled((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), true);
		setApnState(context.getContentResolver(), true);
	}

	// sets the preferred APN again, which makes the phone reconnect
	static void refreshPreferredApn(ContentResolver resolver) {
		Uri preferred = Uri.withAppendedPath(apnUri, "preferapn");
		Cursor cursor = null;
		try {
			cursor = resolver.query(preferred, new String[] { "_id" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("apn_id", cursor.getLong(0));
				resolver.update(preferred, values, null, null);
			}
		} catch (Exception e) {
			Database.logWarning(logTag, "Preferred APN unavailable: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	static boolean hasMobileInterfaces(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
	}

	// asks for the headset profile; the proxy arrives later and stays for the reconnects
	static boolean canReconnectBluetooth(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && (headset != null || adapter.getProfileProxy(context, new HeadsetProfileListener(), BluetoothProfile.HEADSET));
	}

	static String getConnectedAddress() {
		if (headset == null) {
			return null;
		}
		List<BluetoothDevice> devices = headset.getConnectedDevices();
		return devices.isEmpty() ? null : devices.get(0).getAddress();
	}

	// -1 connected, 1 connecting (the next device may be tried), 0 when the headset cannot be asked
	static int connectHeadsetDevice(BluetoothDevice device) {
		if (headset == null) {
			return 0;
		}
		if (headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
			return -1;
		}
		try {
			return (Boolean) headset.getClass().getMethod("connect", BluetoothDevice.class).invoke(headset, device) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	static void disconnectHeadset() {
		if (headset != null) {
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headset);
			headset = null;
		}
	}

	// the system's activity watcher calls the callback when an activity resumes or system dialogs close
	static boolean registerListener(ScreenCallback callback) {
		return callActivityWatcher("registerActivityWatcher", callback);
	}

	static void unregisterListener(ScreenCallback callback) {
		callActivityWatcher("unregisterActivityWatcher", callback);
	}

	private static boolean callActivityWatcher(String method, ScreenCallback callback) {
		try {
			Class<?> watcherClass = Class.forName("android.app.IActivityWatcher");
			Object watcher = Class.forName("android.app.IActivityWatcher$Stub").getMethod("asInterface", IBinder.class).invoke(null, callback);
			Object activityManager = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
			activityManager.getClass().getMethod(method, watcherClass).invoke(activityManager, watcher);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String unquote(String ssid) {
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
