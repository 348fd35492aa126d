/*
 * Saves selected preference files and all saved location files into one versioned binary backup in
 * the app's private files dir, and restores them from it. The file holds an int format (3), a long
 * timestamp, a counted list of (id, length, bytes) preference entries, and a counted list of (UTF
 * name, length, bytes) location entries. `backupSettings` writes this layout and `restoreSettings`
 * reads it back in the same order. `readBackupTimestamp` returns 0 for anything unusable, and the
 * callers use that as "no backup". A copy is kept on external storage, and `restoreFromSdcard`
 * pulls it back when it is newer. Writing and reading the private file both synchronize on
 * `fileLock`.
 */
package com.bravalia.juicedefender;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class BackupUtil {

	/**
	 * A zero-length array serves only as a monitor, so that a backup write and a restore read of
	 * the same file cannot interleave.
	 */
	static final Object[] fileLock = new Object[0];

	private static File getBackupFile(Context context) {
		return new File(context.getFilesDir(), "backup");
	}

	/**
	 * Uses the `Download` folder of external storage when it exists as a directory, otherwise the
	 * storage root.
	 */
	private static File getSdcardBackupFile() {
		File sdcard = Environment.getExternalStorageDirectory();
		File download = new File(sdcard, "Download");
		if (download.exists() && download.isDirectory())
			sdcard = download;

		return new File(sdcard, "JuiceDefender.backup");
	}

	/**
	 * Copies the external copy over the private backup only if it has a valid timestamp that is
	 * newer or the private one is unusable. Example: external 2000 with private 0 copies, while
	 * external 1000 with private 2000 does nothing.
	 */
	protected static void restoreFromSdcard(Context context) {
		File primaryBackup = getBackupFile(context);
		File sdcardBackup = getSdcardBackupFile();
		long sdcardBackupDate = readBackupTimestamp(sdcardBackup);
		long primaryBackupDate = readBackupTimestamp(primaryBackup);
		if ((sdcardBackupDate > 0L)
				&& ((sdcardBackupDate > primaryBackupDate) || (primaryBackupDate == 0L))) {
			Database.logInfo("JuiceDefender.Backup",
					"Found backup in sdcard");
			try {
				primaryBackup.createNewFile();
				boolean ok = AospSetup.copyStream(new FileInputStream(
						sdcardBackup), new FileOutputStream(primaryBackup));
				if (ok)
					Database.logInfo("JuiceDefender.Backup",
							"Backup file retrieved from sdcard");
				else
					Database.logWarning("JuiceDefender.Backup",
							"Error retrieving sdcard backup file");
			} catch (Exception e) {
				App.reportError(e);
				Database.logWarning("JuiceDefender.Backup",
						"Error retrieving sdcard backup file");
			}
		}
	}

	/**
	 * Returns 0 when the file is missing, has a format other than 3, or fails to read, so one zero
	 * value stands for "no usable backup".
	 */
	private static long readBackupTimestamp(File backupFile) {
		long timestamp = 0L;
		if (backupFile.exists())
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(
						backupFile));
				try {
					int format = in.readInt();
					switch (format) {
					case 3:
						timestamp = in.readLong();
						break;
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Database.logWarning("JuiceDefender.Backup",
						"Error reading the backup file!");
			}
		return timestamp;
	}

	protected static long getBackupTimestamp(Context context) {
		return readBackupTimestamp(getBackupFile(context));
	}

	protected static void backupSettings(Context context, boolean force,
			boolean forceCloudUpdate) {
		if (App.enabled) {
			// A missing backup reads as timestamp 0, so `nextBackupTime` equals one week after the
			// epoch, which is always in the past, and a first backup runs at once.
			long nextBackupTime = readBackupTimestamp(getBackupFile(context)) + DateUtils.WEEK_IN_MILLIS;

			// Do weekly backup or requested backup
			if ((nextBackupTime < System.currentTimeMillis()) || (force)) {
				Database.logInfo("JuiceDefender.Backup",
						"Backing up settings and locations");

				// Main backup
				int[] setPrefsToBackup = { -1716432488, -555084760, 1784723289, 366921892, 1171183387, -141472613,
						-309425751, -338238530, -938102371, -1335090116, 1532756261, -337223825, 109566240,
						-987689680, 547817489, 595233003, 640507320, 1993035955, 631621611, 1338512366,
						-460486569, 1147625202, -1485253367, -1316501200, -1222792564, 1182979108, 1055032588,
						-1987107538, 505396873, 949104070, -794460488, -882161517, -1587143134, 1532986526,
						1532986557, 1532986588, -620864442, 1817564813, -1551299711, 1261407986, -1721031173,
						-1720457882, -44901766, -1396204220, -1720561428, 1951030959, 459288099, -2144565361,
						-917615251, 1876176961, 825458763, -1993093667, -1840144704, -2067105268, -2023505651,
						-2067224128, 969435521, 127547502, 1951399943, -1323101744, 617177059, 674412297,
						-767243167, -767243177, -767243405, -905948230, 1714760241, 1884314777, -422051992,
						-708343502, 1354144662, -1672335158, -234689371, 357980459, 1783059021, 1162632897,
						1163206188, 902363584, -687059062, 1163102642, -1751917527, -583127222, 182619587,
						-1293776236, 865678221, -794072214, -906918291, 308987479, 1887734533, 707543215,
						-1104989822, -1574631709, -694388836, 765816691, -476668067, -2104072043, -51259127,
						-50685836, -992232494, -1711734264, -50789382, -2018125645, 113016190, 113023094,
						113025480, 113022707, 113009551, 113021528, 113022142, 433384508, 432313239,
						1210780665, -1352784393, 789353624, 403041937, -1507756556, 963493845, -1102920434,
						-988442801, 1164949825, -342006636, 1130280190, 1745930235, 560506465, -2043614039,
						-1892632235, -1404336376, 204191638, -751183070, -416900586, -905858091, -411608033,
						-416327295, -416430841, -1111514460, -1168983614, 367636238, 1928363151, 1735556904,
						1185820956, 1711251803, -1411056475, 1186394247, 1186290701, -751669027, -1318634170,
						1453998798, -492994491, -492421200, -659608440, -706838252, 888391148, 1984913689 };

				// Each preference or location file is copied with one read into this 8192-byte
				// buffer.
				byte[] BUFFER = new byte[8192];

				File sdcardFile;
				DataOutputStream tail = null;
				try {
					synchronized (fileLock) {
						File targetFile = getBackupFile(context);
						// The old file is deleted and rewritten from scratch under the lock.
						targetFile.delete();
						tail = new DataOutputStream(
								new FileOutputStream(targetFile));
						// The format number and timestamp come first because `readBackupTimestamp`
						// and `restoreSettings` read exactly these two fields before anything
						// else.
						tail.writeInt(3);

						tail.writeLong(System.currentTimeMillis());

						File prefsDir = context.getDir("fastprefs", Context.MODE_PRIVATE);
						// Each stored id is XORed with the constant to get the on-disk id, whose
						// hex form is the file name. For example, an on-disk id of 255 means file
						// `ff`. This first pass only counts existing files.
						int counter = 0;
						for (int obfPref : setPrefsToBackup) {
							int normalPref = obfPref ^ 0x52fe8a31;
							File prefFile = new File(prefsDir, Integer
									.toHexString(normalPref));
							if (prefFile.exists())
								counter++;
						}
						// The count must precede the entries because restore loops exactly
						// `numEntries` times; both passes skip absent files, so count and entries
						// agree.
						tail.writeInt(counter);
						for (int obfPref : setPrefsToBackup) {
							int normalPref = obfPref ^ 0x52fe8a31;
							File prefFile = new File(prefsDir, Integer
									.toHexString(normalPref));
							try {
								FileInputStream fileReader = new FileInputStream(
										prefFile);
								// Entry layout: the on-disk id, the byte count read, then those
								// bytes.
								tail.writeInt(normalPref);
								int bytesRead = fileReader.read(BUFFER, 0,
										BUFFER.length);
								fileReader.close();
								tail.writeInt(bytesRead);
								tail.write(BUFFER, 0, bytesRead);
							} catch (FileNotFoundException ex) {
							}
						}
						File locationDir = context.getDir("locations", Context.MODE_PRIVATE);
						File[] locations = locationDir.listFiles();
						if (locations != null) {
							tail.writeInt(locations.length);
							for (File locationFile : locations) {
								String fileName = locationFile.getName();
								tail.writeUTF(fileName);
								FileInputStream fileReader = new FileInputStream(
										locationFile);
								int bytesRead = fileReader.read(BUFFER, 0,
										BUFFER.length);
								fileReader.close();
								tail.writeInt(bytesRead);
								tail.write(BUFFER, 0, bytesRead);
							}
						} else {
							// When the directory cannot be listed, a zero count is still written
							// so the reader finds the int it expects.
							tail.writeInt(0);
						}
						// The stream is closed before copying so the external copy sees the
						// complete file.
						tail.close();
						// Copy backup to sdcard..
						sdcardFile = getSdcardBackupFile();
						// `"mounted"` is the value of `Environment.MEDIA_MOUNTED`.
						if (Environment.getExternalStorageState().equals(
								"mounted")) {
							sdcardFile.delete();
							sdcardFile.createNewFile();
							if (sdcardFile.canWrite()) {
								boolean ok = AospSetup.copyStream(
										new FileInputStream(targetFile),
										new FileOutputStream(sdcardFile));
								if (ok) {
									Database.logInfo("JuiceDefender.Backup",
											"Backup file copied to sdcard");
									// The external copy is given the private file's modification
									// time.
									sdcardFile.setLastModified(targetFile
											.lastModified());
								}
							}
						}
						Database
								.logInfo("JuiceDefender.Backup",
										"Settings and locations backup completed");
						// Call the cloud change ipc...
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && forceCloudUpdate)
							try {
								
								// `BackupManager` exists only from API 8, hence the version check
								// and reflection. `dataChanged(String)` is static, so it is
								// invoked with a null receiver.
								Class backupManagerClass = Class
										.forName("android.app.backup.BackupManager");
								Method dataChangedMethod = backupManagerClass
										.getMethod("dataChanged",
												new Class[] { String.class });
								dataChangedMethod.invoke(null,
										new Object[] { "com.bravalia.juicedefender" });
								Database.logInfo("JuiceDefender.Backup",
										"Persistent cloud backup requested");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
					}

				} catch (IOException ex1) {
					Database
							.logError("JuiceDefender.Backup",
									"Error during backup!");
					App.reportError(ex1);
				} finally {
					// Covers exceptions thrown before the normal `close`; closing a second time
					// after success is harmless.
					if (tail != null) try { tail.close(); } catch (IOException e) {}
				}
			}
		}
	}

	/**
	 * `withLocations` also rewrites the location files. `silent` suppresses logging and settings
	 * reload, and restores only a short fixed subset of preferences.
	 */
	protected static void restoreSettings(Context context, boolean withLocations, boolean silent) {
		DataInputStream in = null;
		if (App.enabled)
			try {
				// Zero here covers a missing file, an unreadable file and a different format
				// alike.
				if (getBackupTimestamp(context) == 0L) {
					if (!silent) {
						Database.logWarning("JuiceDefender.Backup",
								"Backup file not found! Aborting restore");
					}
				} else {
					if (!silent)
						Database.logInfo("JuiceDefender.Backup", "Restoring settings"
								+ (withLocations ? " and locations" : ""));

					File targetFile = getBackupFile(context);
					synchronized (fileLock) {
						in = new DataInputStream(
								new FileInputStream(targetFile));

						// The format is read again inside the lock because the file may have been
						// rewritten since the timestamp check.
						int format = in.readInt();

						switch (format) {
						case 3:
							in.readLong();
							break;
						default:
							Database
									.logWarning("JuiceDefender.Backup",
											"Backup file is a different version! Aborting restore");
							in.close();
							return;
						}

						int numEntries = in.readInt();
						File prefsDir = context.getDir("fastprefs", Context.MODE_PRIVATE);
						int BUFFER_SIZE = 8192;
						byte[] BUFFER = new byte[BUFFER_SIZE];

						// Array of prefs to restore in silent mode (only
						// upgrading
						// really needs to restore all)
						int[] silentPrefsToRestore = { -141472613, 1171183387, 366921892,
								-938102371, -1335090116, 2032634997 };

						// The silent ids are converted in place to the on-disk id form written by
						// `backupSettings`, then sorted so `binarySearch` can match them against
						// ids read from the file.
						if (silent) {
							for (int j = 0; j < silentPrefsToRestore.length; j++)
								silentPrefsToRestore[j] ^= 0x52fe8a31;

							// Sort the prefs
							Arrays.sort(silentPrefsToRestore);
						}

						for (int i = 0; i < numEntries; i++) {
							int prefId = in.readInt();
							int length = in.readInt();
							// A length of 0 or above 8000 throws, which ends the whole restore in
							// the catch below. Entries already written before it are kept.
							if (length > 8000 || length <= 0) {
								throw new IOException("Backup contains corrupt data");
							}
							// The bytes are consumed even when the entry is not restored, so the
							// stream stays aligned with the next entry.
							in.read(BUFFER, 0, length);

							// Non-silent mode writes every entry; silent mode writes only ids
							// found in the sorted subset.
							if ((!silent)
									|| (Arrays.binarySearch(silentPrefsToRestore, prefId) >= 0)) {
								FileOutputStream fileWriter = new FileOutputStream(new File(prefsDir,
										Integer.toHexString(prefId)));
								fileWriter.write(BUFFER, 0, length);
								fileWriter.close();
							}
						}
						// Without `withLocations` the location section is simply left unread
						// before closing.
						if (withLocations) {
							numEntries = in.readInt();
							File locationsDir = context.getDir("locations", Context.MODE_PRIVATE);
							for (int i = 0; i < numEntries; i++) {
								String bssid = in.readUTF();
								int length = in.readInt();
								in.read(BUFFER, 0, length);
								// Only the plain file name is used, so entries stay inside the locations dir
								File locationFile = new File(locationsDir, new File(bssid).getName());
								FileOutputStream fileWriter = new FileOutputStream(locationFile);
								fileWriter.write(BUFFER, 0, length);
								fileWriter.close();
							}
						}
						in.close();
						if (!silent) {
							Database.logInfo("JuiceDefender.Backup", "Settings"
									+ (withLocations ? " and locations" : "")
									+ " restore completed");
							// Reloading and clearing the cache happen only in non-silent mode, so
							// a silent restore leaves in-memory settings untouched.
							Database.reloadSettings();
							Database.clearPrefCache();
						}

						// Three stored values are compared with fixed expected numbers; a mismatch
						// only logs a warning and does not undo the restore.
						if ((Database.getInt(-1716432488) != 4)
								|| (Database.getInt(-555084760) != 10)
								|| (Database.getInt(1784723289) != 5)) {
							Database
									.logWarning("JuiceDefender.Backup",
											"Settings version mismatch! This can potentially be a problem");
						}

					}
				}
			} catch (IOException ex) {
				Database.logError("JuiceDefender.Backup", "Error during restore!");
				App.reportError(ex);
			} finally {
				if (in != null) try { in.close(); } catch (IOException e) {}
			}
	}

}
