package com.bravalia.juicedefender;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

// Installs the system helper (com.bravalia.juicedefender.system) with root, and reads the CPU's frequency steps
final class AospSetup {

	private static final String logTag = "JuiceDefender.Setup";
	private static final String helperApk = "/system/app/JuiceDefenderSystem.apk";
	static File cpufreqDir = new File("/sys/devices/system/cpu/cpu0/cpufreq");

	// 0 = installed, 1 = error (the log tells), 2 = installed, the phone reboots
	static int runSetup(Context context) {
		Database.logInfo(logTag, "Installing the AOSP helper");
		if (!Database.getBoolean(372922283)) {
			Database.logError(logTag, "Root access is needed to install the AOSP helper");
			return 1;
		}
		File apk = new File(context.getCacheDir(), "helper.apk");
		try {
			if (!copyStream(context.getAssets().open("JuiceDefenderSystem.apk"), new FileOutputStream(apk))) {
				Database.logError(logTag, "Error extracting the AOSP helper");
				return 1;
			}
		} catch (IOException e) {
			App.reportError(e);
			Database.logError(logTag, "AOSP helper package not found");
			return 1;
		}
		int ret = DeviceUtil.runSuCommand("mount -o remount,rw /system && cat " + apk + " > " + helperApk
				+ " && chmod 644 " + helperApk + " && mount -o remount,ro /system", true);
		apk.delete();
		if (ret != 0) {
			Database.logError(logTag, "Error installing the AOSP helper: " + DeviceUtil.lastOutput);
			return 1;
		}
		Database.putInteger(1558608648, Database.getInt(1558608648) % 100 + 100);
		Database.logInfo(logTag, "AOSP helper installed, rebooting");
		return DeviceUtil.runSuCommand("reboot", false) == 0 ? 2 : 0;
	}

	static void reset() {
		Database.putInteger(1558608648, Database.getInt(1558608648) % 100);
	}

	static void uninstall(Context context) {
		if (Database.getBoolean(372922283) && DeviceUtil.runSuCommand("mount -o remount,rw /system && rm "
				+ helperApk + " && mount -o remount,ro /system", true) == 0) {
			Database.logInfo(logTag, "AOSP helper removed");
		} else {
			Database.logError(logTag, "Error removing the AOSP helper");
		}
	}

	static void reload() {
		String[] steps = readValues("scaling_available_frequencies");
		String[] governors = readValues("scaling_available_governors");
		if (steps.length == 0 || governors.length == 0) {
			Database.logWarning(logTag, "CPU frequency scaling not available");
			return;
		}
		int[] freqs = new int[steps.length];
		for (int i = 0; i < steps.length; i++) {
			freqs[i] = Integer.parseInt(steps[i]);
		}
		Arrays.sort(freqs);
		Database.putIntArray(508035155, freqs);
		Database.putStringArray(986246989, governors);
		Database.putBoolean(523657946, true);
		Database.logInfo(logTag, "CPU: " + freqs.length + " frequencies, " + governors.length + " governors");
	}

	private static String[] readValues(String name) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(cpufreqDir, name)));
			String line = reader.readLine();
			reader.close();
			if (line != null && line.trim().length() > 0) {
				return line.trim().split("\\s+");
			}
		} catch (IOException e) {
		}
		return new String[0];
	}

	static boolean copyStream(InputStream in, OutputStream out) {
		byte[] buffer = new byte[8192];
		try {
			try {
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			App.reportError(e);
			return false;
		}
	}
}
