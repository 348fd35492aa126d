/*
 * Keeps the app's persistent state in private files and static fields: small preference values
 * stored one per file under integer keys, three sets of cell ids, location samples, sync account
 * entries, a binary stats record and an HTML-tagged text log. start has to run first, because it
 * opens the log writer and the stats stream, sets the preference directory, compares three stored
 * schema versions and deletes stats, locations or preferences on a mismatch, and then loads cell
 * ids, locations and accounts. Preference reads go through prefCache and fall back to zero or
 * empty values, while writes update the cache and rewrite the file. Stat events are buffered and
 * appended as longs, and updateStats replays the recent ones into a score saved as a preference.
 */
package com.bravalia.juicedefender;

import android.accounts.Account;
import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Database {

    private static String logTag = "JuiceDefender.Db";
    /**
     * Holds the last value read or written for each key, as a Long, Integer, String, int[] or
     * String[]. Each getter casts to its own type, so reading a key with a different getter from
     * the one that stored it fails with ClassCastException.
     */
    private static Map prefCache = new TreeMap();
    private static List syncAccounts = new ArrayList();
    /**
     * Maps a cell id to every account entry with a positive interval that lists that cell;
     * loadSyncAccounts rebuilds it from scratch at its end.
     */
    private static Map accountsByCellId = new TreeMap();
    private static List locations = new ArrayList();
    /**
     * Maps an access point hash id to the first location in list order that holds it;
     * reloadLocations rebuilds it.
     */
    private static Map locationByApId = new TreeMap();
    /**
     * Reused by prefFilePath, which is synchronized so that two threads cannot build paths into it
     * at once.
     */
    private static final StringBuilder keyBuilder = new StringBuilder(32);
    protected static int categoryIdle = 1;
    protected static int categoryCharging = 2;
    protected static int categoryMobile = 3;
    protected static int categoryWifi = 4;
    protected static int categoryScreenOn = 5;
    protected static int categoryGps = 6;
    protected static int categoryBluetooth = 7;
    protected static int categoryDeepSleep = 8;
    protected static int categoryDataSync = 9;
    protected static int categoryWake = 10;
    protected static int categoryUnused = 11;
    // the engine's states that share the slots the Service resets at each start
    protected static int categoryCpu = 1;
    protected static int categoryAirplane = 2;
    protected static int categoryWimax = 5;
    /**
     * Category values in the stats record must stay below 12. updateStats sizes its arrays with
     * this value and treats any value of magnitude 12 or more as a reset rather than a category.
     */
    private static int statCount = 12;
    /**
     * Set by reloadLocations; it is false when any available location is not reliable.
     */
    private static boolean allLocationsStable;
    /**
     * Pending stat longs. Sizes stay even, and at most 10 are held between calls because more than
     * 11 triggers a flush, so a four-entry interval that reaches 14 still fits in the 16 slots.
     */
    private static long[] statBuffer = new long[16];
    private static int statBufferSize = 0;
    private static BufferedWriter logWriter;
    private static File locationsDir;
    /**
     * Sorted keys of accountsByCellId, that is, the cell ids that have at least one account entry.
     */
    private static int[] syncAccountIds;
    /**
     * Ends with a slash so that prefFilePath can append a file name directly.
     */
    private static String prefsDirPath;
    private static File statsFile;
    /**
     * Opened in "rws" mode, so each write reaches storage synchronously, and kept positioned at
     * the end so that flushStats appends.
     */
    private static RandomAccessFile statsStream;
    
    /**
     * Sorted union of the tower ids of available locations, searched by isKnownCell; it is null
     * until reloadLocations first runs.
     */
    private static int[] knownCellIds;
    /**
     * Each array is kept sorted for binary search and mirrors a file of raw ints in locationsDir;
     * loading caps it at 400 ids.
     */
    private static int[] cellIds4g;
    private static int[] cellIds3g;
    private static int[] cellIdsLte;
    private static File cellIds4gFile;
    private static File cellIds3gFile;
    private static File cellIdsLteFile;
    /**
     * Local midnight of the day start ran; logTimestamp measures from it.
     */
    private static long dayStartMillis;
    private static App app;
    private static File logFile;
    
    /**
     * Returns false when the log or the stats file cannot be opened. The order of steps matters:
     * the log writer has to exist before any log call, and prefsDirPath has to be set before the
     * first getInt, since those calls use them.
     */
    public static boolean start(App app) {
        Log.w(logTag, "JuiceDefender started!");
        Database.app = app;
        
        // Taking the current local time and zeroing hours, minutes and seconds gives the start of
        // today.
        Date today = new Date();
        today.getDay();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        dayStartMillis = today.getTime();
        
        // Clean up old log
        File oldLog = new File(Environment.getExternalStorageDirectory(), "jdlog.txt");
        oldLog.delete();

        File appDirectory = app.getFilesDir();
        logFile = new File(appDirectory, "log.txt");
        // Trims the log to about its last 100000 bytes before the append writer is opened on it.
        trimLogFile(logFile);
        
        try {
            // Appends to the existing log through a 512-char buffer. Entries reach the file on
            // flushLog, readLogTail or closeDatabase, or when the buffer fills.
            logWriter = new BufferedWriter(new FileWriter(logFile, true), 512);
        }
        catch (IOException e) {
            App.reportError(e);
            return false;
        }
        
        logInfo(logTag, "---------------------------- (initialization)");
        
        File prefsDir = app.getDir("fastprefs", Context.MODE_PRIVATE);
        prefsDirPath = prefsDir.getAbsolutePath() + "/";
        
        // Open database
        statsFile = new File(appDirectory, "stats.txt");
        
        int knownDatabaseVersion = 5;
        
        // A missing version file reads as 0, so a fresh install also takes this branch. The stats
        // file is deleted before it is opened further down.
        if (getInt(1784723289) != knownDatabaseVersion) {
            logWarning(logTag, "Database upgraded - Stats will be reset!");
            statsFile.delete();
            putInteger(1784723289, knownDatabaseVersion);
        }
        
        locationsDir = app.getDir("locations", Context.MODE_PRIVATE);
        
        cellIds4gFile = new File(locationsDir, "cellids4g");
        cellIds3gFile = new File(locationsDir, "cellids3g");
        cellIdsLteFile = new File(locationsDir, "cellidslte");
        
        // Update database
        knownDatabaseVersion = 4;
        int version = getInt(-1716432488);
        // Location schema: version 3 files are converted in place. Any other stored version,
        // including 0 on a fresh install, deletes every file in the locations directory, the cell
        // id files included.
        if (version != knownDatabaseVersion) {
        	if (version == 3) {
        		logWarning(logTag, "Database upgraded - Converting locations");
        		convertLocations();
        	} else {
        		logWarning(logTag, "Database upgraded - All locations will be cleared!");
        		File[] files = locationsDir.listFiles();
        		for (File file : files) {
        			file.delete();
        		}
        	}
            putInteger(-1716432488, knownDatabaseVersion);
        }
        
        knownDatabaseVersion = 10;
        // Settings schema: on a mismatch every preference file is deleted and the cache cleared,
        // then all three version keys are written again so neither earlier check fires on the next
        // start. On a fresh install all three checks run in turn, because each key reads 0.
        if (getInt(-555084760) != knownDatabaseVersion) {
        	logWarning(logTag, "Database upgraded - All settings will be reset!");
        	File[] files = prefsDir.listFiles();
    		for (File file : files) {
    			file.delete();
    		}
    		clearPrefCache();
    		// Update versions so we are all in sync
            putInteger(-555084760, knownDatabaseVersion);
            // The cache was just cleared, so these puts write their files rather than being
            // skipped as unchanged.
            putInteger(-1716432488, 4);
            putInteger(1784723289, 5);
        }
        
        try {
            // Opening in "rws" mode and seeking to the current length makes every later stat write
            // an append.
            statsStream = new RandomAccessFile(statsFile, "rws");
            statsStream.seek(statsStream.length());
        }
        catch (IOException e) {
            App.reportError(e);
            return false;
        }
        
        // Loads this flag into prefCache; refreshPrefFlag does the same later.
        getBoolean(547817489);
        // Loaded before reloadLocations, which then rebuilds knownCellIds and the access point
        // index.
        cellIds4g = loadCellIds(cellIds4gFile);
        cellIds3g = loadCellIds(cellIds3gFile);
        cellIdsLte = loadCellIds(cellIdsLteFile);
        
        reloadLocations();

        loadSyncAccounts();
        
        return true;
    }

    // Brings a restored backup's files back into memory (the pref cache is cleared by the caller)
    protected static void reloadSettings() {
        cellIds4g = loadCellIds(cellIds4gFile);
        cellIds3g = loadCellIds(cellIds3gFile);
        cellIdsLte = loadCellIds(cellIdsLteFile);
        reloadLocations();
        loadSyncAccounts();
    }
    


    /**
     * Splits at every delimiter, keeping empty parts between adjacent delimiters but dropping an
     * empty last part. For example, "a,,b," is cut at 1 giving "a", at 2 giving "", and at 4
     * giving "b"; substring(5) is empty and dropped, so there are three parts. An empty string
     * gives an empty array.
     */
    protected static final String[] split(String value, char delimiter) {
        List parts = new ArrayList();
        
        int start = 0;
        
        while (true) {
            int end = value.indexOf(delimiter, start);
            if (end == -1) { break; }
            parts.add(value.substring(start, end));
            start = end + 1;
        }
        
        String finalPart = value.substring(start);
        if (finalPart.length() > 0) { parts.add(finalPart); }
        
        return (String[]) parts.toArray(new String[parts.size()]);
    }
    
    /**
     * Paths of 15 characters or more become their first 14 characters plus a slash, so a
     * 20-character path comes back 15 long; shorter paths are returned as they are.
     */
    protected static final String truncateDirPath(String path) {
        if (path.length() >= 15) { path = path.substring(0, 14) + "/"; }
        return path;
    }
    
    protected static final void clearPrefCache() { prefCache.clear(); }
    
    /**
     * Mode "rw" creates a missing file. Mode "r" throws FileNotFoundException for one, which the
     * getters treat as the default value.
     */
    private static final RandomAccessFile openPrefFile(int key, boolean write) throws FileNotFoundException {
        return new RandomAccessFile(prefFilePath(key), (write ? "rw" : "r"));
    }
    
    private static final DataInputStream openPrefInput(int key) throws FileNotFoundException {
        return new DataInputStream(new FileInputStream(prefFilePath(key)));
    }
    
    /**
     * FileOutputStream truncates an existing file, so array writes replace the old content
     * completely.
     */
    private static final DataOutputStream openPrefOutput(int key) throws FileNotFoundException {
        return new DataOutputStream(new FileOutputStream(prefFilePath(key)));
    }
    
    /**
     * The file name is the hex string of the key XORed with a fixed constant, so one key always
     * maps to one file. Sync account stamp files use the same scheme with the entry id.
     */
    private static final synchronized String prefFilePath(int key) {
        keyBuilder.setLength(0);
        return keyBuilder.append(prefsDirPath).append(Integer.toHexString(0x52fe8a31 ^ key)).toString();
    }
    
    /**
     * Skips the disk write when the cache already holds an equal value. The long is XORed with a
     * constant before writing and getLong applies the same XOR, so the value round-trips.
     */
    public static void putLong(int key, Long value) {
        if (!value.equals(prefCache.get(key))) {
            prefCache.put(key, value);
            try {
                RandomAccessFile file = openPrefFile(key, true);
                // Mode "rw" does not truncate, so the old content is cut off first; for strings, a
                // shorter value would otherwise leave stale trailing bytes.
                file.setLength(0);
                file.writeLong(value ^ 0x31723abcL);
                file.close();
            }
            catch (IOException e) { App.handleException(app, e); }
        }
    }
    
    public static void putInteger(int key, Integer value) {
        if (!value.equals(prefCache.get(key))) {
            prefCache.put(key, value);
            try {
                RandomAccessFile file = openPrefFile(key, true);
                file.setLength(0);
                // Writes four bytes, big-endian, which getInt reads back with readInt.
                file.writeInt(value);
                file.close();
            }
            catch (IOException e) { App.handleException(app, e); }
        }
    }
    
    /**
     * Stored as the integer 1 or 0; getBoolean treats any nonzero value as true.
     */
    public static void putBoolean(int key, boolean value) { putInteger(key, value ? 1 : 0); }
    
    public static void putString(int key, String value) {
        if (!value.equals(prefCache.get(key))) {
            prefCache.put(key, value);
            try {
                RandomAccessFile file = openPrefFile(key, true);
                file.setLength(0);
                // writeUTF writes a two-byte length followed by modified UTF-8. A string over
                // 65535 encoded bytes throws UTFDataFormatException, an IOException that the catch
                // below handles.
                file.writeUTF(value);
                file.close();
            }
            catch (IOException e) { App.handleException(app, e); }
        }
    }
    
    /**
     * Always stored under one fixed key, the one getIntegerList reads; element order follows the
     * set's iterator.
     */
    public static void putIntSet(Set values) {
        int[] intArray = new int[values.size()];
        int i = 0;
        for (Iterator j = values.iterator(); j.hasNext(); ) { intArray[i] = (Integer) j.next(); i++; }
        putIntArray(-1041222403, intArray);
    }
    
    public static void putIntList(int key, List values) {
        int[] intArray = new int[values.size()];
        for (int i = 0; i < intArray.length; i++) { intArray[i] = (Integer) values.get(i); }
        putIntArray(key, intArray);
    }
    
    /**
     * Unlike the scalar setters, this always rewrites the file, and it caches the caller's array
     * itself. The layout is a count followed by the ints; getIntArray refuses counts outside 0 to
     * 499.
     */
    public static void putIntArray(int key, int[] values) {
        prefCache.put(key, values);
        try {
            DataOutputStream stream = openPrefOutput(key);
            stream.writeInt(values.length);
            for (int i : values) { stream.writeInt(i); }
            stream.flush();
            stream.close();
        }
        catch (IOException e) { App.handleException(app, e); }
    }
    
    public static void putStringList(int key, List values) {
        putStringArray(key, (String[]) values.toArray(new String[values.size()]));
    }
    
    /**
     * Same layout as putIntArray, with strings written by writeUTF; the caller's array is cached
     * as it is.
     */
    public static void putStringArray(int key, String[] values) {
        prefCache.put(key, values);
        try {
            DataOutputStream stream = openPrefOutput(key);
            stream.writeInt(values.length);
            for (String i : values) { stream.writeUTF(i); }
            stream.flush();
            stream.close();
        }
        catch (IOException e) { App.handleException(app, e); }
    }
    
    /**
     * Copies into a new ArrayList so callers can add or remove elements without changing the
     * cached array.
     */
    public static List getStringList(int key) {
        return new ArrayList(Arrays.asList(getStringArray(key)));
    }
    
    /**
     * A cache hit returns the cached array itself. On a miss the count is checked first: 0 to 499
     * is accepted, while 500 or a negative count is reported as corrupt. A missing file gives an
     * empty array that is not cached, so the next call tries the file again.
     */
    public static String[] getStringArray(int key) {
        String[] value = (String[]) prefCache.get(key);
        if (value == null) {
            try {
                DataInputStream stream = openPrefInput(key);
                int arrayLength = stream.readInt();
                if ((arrayLength >= 0) && (arrayLength < 500)) {
                    value = new String[arrayLength];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = stream.readUTF();
                    }
                } else {
                    stream.close();
                    throw new IOException("Corrupt preference data");
                }
                stream.close();
                prefCache.put(key, value);
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) {
                value = null;
                App.reportError(e);
                logWarning(logTag, "Invalid preference data! " + key);
            }
        }
        if (value == null) { value = new String[0]; }
        return value;
    }
    
    /**
     * Reads the fixed key that putIntSet writes and boxes each int.
     */
    private static List getIntegerList() {
        int[] intArray = getIntArray(-1041222403);
        ArrayList values = new ArrayList(intArray.length);
        for (int i : intArray) { values.add(i); }
        return values;
    }
    
    /**
     * Returns a new set on each call, so changes to it are not stored until putIntSet is called.
     */
    public static HashSet getIntSet() { return new HashSet(getIntegerList()); }
    
    /**
     * Works like getStringArray for ints: a cache hit returns the cached array, a count outside 0
     * to 499 is treated as corrupt, and a missing or bad file yields an uncached empty array.
     */
    public static int[] getIntArray(int key) {
        int[] value = (int[]) prefCache.get(key);
        if (value == null) {
            try {
                DataInputStream stream = openPrefInput(key);
                int arrayLength = stream.readInt();
                if ((arrayLength >= 0) && (arrayLength < 500)) {
                    value = new int[arrayLength];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = stream.readInt();
                    }
                } else {
                    stream.close();
                    throw new IOException("Corrupt preference data");
                }
                stream.close();
                prefCache.put(key, value);
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) {
                value = null;
                App.reportError(e);
                logWarning(logTag, "Invalid preference data! " + key);
            }
        }
        if (value == null) { value = new int[0]; }
        return value;
    }

    /**
     * A failed readUTF is swallowed here, so a short or malformed file behaves like a missing one
     * and returns an empty string that is not cached; a stored empty string is cached.
     */
    public static String getString(int key) {
        String value = (String) prefCache.get(key);
        if (value == null) {
            try {
                RandomAccessFile file = openPrefFile(key, false);
                file.seek(0);
                try {
                    value = file.readUTF();
                }
                catch (Exception e) {}
                file.close();
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) { App.reportError(e); }
            
            if (value == null) { value = ""; } else { prefCache.put(key, value); }
        }
        return value;
    }
    
    /**
     * Returns 0 without caching when the file is missing or holds fewer than eight bytes;
     * otherwise the stored long is XORed back.
     */
    public static long getLong(int key) {
        Long value = (Long) prefCache.get(key);
        if (value == null) {
            try {
                RandomAccessFile file = openPrefFile(key, false);
                file.seek(0);
                try {
                    value = file.readLong() ^ 0x31723abcL;
                }
                catch (Exception e) {}
                file.close();
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) { App.reportError(e); }
            
            if (value == null) { return 0L; } else { prefCache.put(key, value); }
        }
        return value;
    }
    
    /**
     * XORs each byte in place with (i*63)%256, so byte 0 is unchanged, byte 1 is XORed with 63 and
     * byte 5 with 59, then decodes with the platform default charset. The caller's array is
     * modified.
     */
    private static String xorToString(byte[] data) {
        for (int i = 0; i < data.length; i++) { data[i] ^= (i*63)%256; }
        return new String(data);
    }
    
    /**
     * Returns 0 without caching when the file is missing or shorter than four bytes, so a stored 0
     * and an absent key read the same.
     */
    public static int getInt(int key) {
        Integer value = (Integer) prefCache.get(key);
        if (value == null) {
            try {
                RandomAccessFile file = openPrefFile(key, false);
                file.seek(0);
                try {
                    value = file.readInt();
                }
                catch (Exception e) {}
                file.close();
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) { App.reportError(e); }
            
            if (value == null) { return 0; } else { prefCache.put(key, value); }
        }
        return value;
    }
    
    public static boolean getBoolean(int key) { return (getInt(key) != 0); }
    
    /**
     * Ids of unavailable locations are left out. The set removes duplicates, and the sort makes
     * the binary search in isKnownCell valid.
     */
    private static void rebuildKnownCellIds() {
        Set idSet = new HashSet();
        for (Iterator i = locations.iterator(); i.hasNext(); ) {
            LocationSample locationSample = (LocationSample) i.next();
            if (!locationSample.isUnavailable()) {
                for (int j : locationSample.getTowerIds()) {
                    idSet.add(j);
                }
            }
        }
        knownCellIds = new int[idSet.size()];
        Integer[] idArray = (Integer[]) idSet.toArray(new Integer[knownCellIds.length]);
        for (int i = 0; i < knownCellIds.length; i++) {
            knownCellIds[i] = idArray[i];
        }
        Arrays.sort(knownCellIds);
    }
    
    /**
     * Reads big-endian ints until end of file, so a trailing partial int is ignored and duplicates
     * collapse in the set; a missing file gives an empty array.
     */
    private static int[] loadCellIds(File file) {
        // Load existing cell ids
        Set idSet = new HashSet();
        try {
            DataInputStream reader = new DataInputStream(new FileInputStream(file));
            try {
                while (true) {
                    idSet.add(reader.readInt());
                }
            }
            catch (EOFException e) {}
            reader.close();
        }
        catch (FileNotFoundException e) {}
        catch (IOException e) { App.reportError(e); }
        
        // Keep at most maxCellIds ids
        boolean needToSave = false;
        // Over the cap, the ids skipped are the first in HashSet iteration order, not the oldest
        // in the file. With 450 ids, 50 are skipped, 400 are kept, and the file is rewritten with
        // those 400.
        int maxCellIds = 400;
        int toSkip = 0;
        if (idSet.size() > maxCellIds) {
            toSkip = idSet.size() - 400;
            logWarning(logTag, "Maximum number of cell ids exceeded! Skipping the first " + toSkip);
            needToSave = true;
        }
        
        int[] cellIdArray = new int[Math.min(maxCellIds, idSet.size())];
        
        int x = 0;
        for (Object i : idSet) {
            int j = (Integer) i;
            if (toSkip > 0) { toSkip--; continue; }
            cellIdArray[x] = j;
            x++;
        }
        
        if (needToSave) {
            saveCellIds(cellIdArray, file);
        }
    	
        // Sorted after saving, so the file order and the array order differ; only the array needs
        // to be sorted.
        Arrays.sort(cellIdArray);
        return cellIdArray;
    }
    
    /**
     * Valid only after reloadLocations has built knownCellIds.
     */
    public static boolean isKnownCell(int id) {
    	return Arrays.binarySearch(knownCellIds, id) >= 0;
    }
    
    /**
     * binarySearch needs the sorted arrays that loadCellIds and appendCellId keep.
     */
    public static boolean isCellId4g(int id) {
    	return (Arrays.binarySearch(cellIds4g, id) >= 0);
    }

    public static boolean isCellId3g(int id) {
    	return (Arrays.binarySearch(cellIds3g, id) >= 0);
    }
    
    public static boolean isCellIdLte(int id) {
    	return (Arrays.binarySearch(cellIdsLte, id) >= 0);
    }
    
    private static void saveCellIds(int[] cellIdArray, File file) {
        try {
            DataOutputStream writer = new DataOutputStream(new FileOutputStream(file));
            for (int i : cellIdArray) {
                writer.writeInt(i);
            }
            writer.close();
        }
        catch (IOException e) { App.handleException(app, e); }
    }
    
    /**
     * Returns the same array when the id is already present. Otherwise it appends four bytes to
     * the file and returns a new sorted array one element longer, which the caller must store. The
     * 400-id cap is applied only at the next load.
     */
    private static int[] appendCellId(int cellId, int[] cellIds, File file) {
        boolean contained = false;
        for (int i : cellIds) { if (i == cellId) { contained = true; break; } }
        if (!contained) {
            try {
                RandomAccessFile writer = new RandomAccessFile(file, "rw");
                writer.skipBytes(9999999); // Make sure we skip to end
                // RandomAccessFile.skipBytes never moves past the end of the file, so for any file
                // shorter than the skip count the int lands at the end.
                writer.writeInt(cellId);
                writer.close();
            }
            catch (IOException e) { App.handleException(app, e); }
        	// The in-memory array is extended even when the file write failed.
        	int[] newArray = new int[cellIds.length+1];
        	System.arraycopy(cellIds, 0, newArray, 0, cellIds.length);
        	newArray[cellIds.length] = cellId;
        	Arrays.sort(newArray);
        	return newArray;
        } else {
        	return cellIds;
        }
    }
    
    /**
     * Saves the location and rebuilds knownCellIds only when addTowerId returns true.
     */
    public static void addCellToLocation(LocationSample location, int cellId) {
    	if (location.addTowerId(cellId)) {
    		saveLocation(location);
    		rebuildKnownCellIds();
    	}
    }
    
    public static void addCellId3g(int cellId) {
    	cellIds3g = appendCellId(cellId, cellIds3g, cellIds3gFile);
    }
    
    public static void addCellIdLte(int cellId) {
    	cellIdsLte = appendCellId(cellId, cellIdsLte, cellIdsLteFile);
    }
    
    public static void addCellId4g(int cellId) {
    	cellIds4g = appendCellId(cellId, cellIds4g, cellIds4gFile);
    }

    /**
     * A negative index is ignored. The location's file, named by its base provider, is deleted and
     * everything is reread from disk, which also redoes the merges, the access point index and
     * knownCellIds.
     */
    protected static void removeLocation(int index) {
    	if (index >= 0) {
    		String filename = ((LocationSample) locations.get(index)).getBaseProvider();
    		logWarning(logTag, "Removing location " + ((LocationSample) locations.get(index)).getAverageProvider());
    		if (!new File(locationsDir, filename).delete()) {
    			logWarning(logTag, "Error deleting location file!");
    		}
    		reloadLocations();
    	}
    }
    
    protected static App getApp() {
        return app;
    }

    protected static boolean areLocationsStable() {
    	return allLocationsStable;
    }
    
    /**
     * Finds at most one pair to merge per call and returns true if it merged one. The caller calls
     * again, because removing a location shifts the indices and invalidates lastIndex.
     */
    private static boolean mergeLocations() {
    	// Merge locations that are on same network and very close
    	int distanceLimit = 1500; // Merge distance
    	int lastIndex = locations.size()-1;
    	for (int i = 0; i < lastIndex; i++) {
    		LocationSample locationSample1 = (LocationSample) locations.get(i);
    		String network1 = locationSample1.getAverageProvider();
    		for (int j = i+1; j <= lastIndex; j++) {
    			LocationSample locationSample2 = (LocationSample) locations.get(j);
    			if (locationSample2.getAverageProvider().equals(network1)) {
    				if (locationSample2.isUnavailable() == locationSample1.isUnavailable()) {
	    				float distance = locationSample1.distanceFromAverage(locationSample2.getBase());
	    				// A pair qualifies when both have the same average provider and the same
	    				// unavailable flag, the second's base lies within 1500 m of the first's
	    				// average, and either location's base lies within the other's base
	    				// accuracy of that other's average, or the first is unavailable.
	    				if (distance < distanceLimit) {
	    					if ((locationSample1.getBase().distanceTo(locationSample2.getAverage()) < locationSample2.getBaseAccuracy()) ||
	    							(locationSample2.getBase().distanceTo(locationSample1.getAverage()) < locationSample1.getBaseAccuracy()) ||
	    							locationSample1.isUnavailable()) {
	        					LocationSample location1 = locationSample1;
	        					LocationSample location2 = locationSample2;
	            				// The one with the longer duration survives as location2. On equal
	            				// durations the earlier list entry survives: with durations 10 and
	            				// 10 the swap happens, so locationSample1 is kept.
	            				if (location2.getDuration() <= location1.getDuration()) {
	            					location2 = locationSample1;
	            					location1 = locationSample2;
	            				}
	        					// The survivor takes the other's average, towers and access point
	        					// hashes and is saved, and the absorbed location's file is
	        					// deleted.
	        					location2.updateAverage(location1.getAverage());
	
	        					// Add towers
	        					for (int k : location1.getTowerIds()) {
	        						location2.addTowerId(k);
	        					}
	        					// Add ap hashes
	        					for (int l : location1.getHashIds()) {
	        						location2.addHashId(l);
	        					}
	        					saveLocation(location2);

	        					if (!new File(locationsDir, location1.getBaseProvider()).delete()) {
		        		    		logWarning(logTag, "Error deleting merged location file!");
		        		    	}
	        					locations.remove(location1);
	        					logInfo(logTag, "Merged locations for network " + network1 + ", distance " + (int) distance + "m, " + location2.getHashIds().length + " APs");
	        					return true;
	    					}
	    				}
    				}
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Reads each location file with the RandomAccessFile constructor of LocationSample and saves
     * it again through saveLocation under its base provider name, skipping files whose names start
     * with "w" or "cellids". The list stays empty; reloadLocations fills it later.
     */
    private static void convertLocations() {
        locations.clear();
        File[] files = locationsDir.listFiles();
        if (files != null) {
        	for (File file : files) {
        		String filename = file.getName();
        		if (filename.startsWith("w") || filename.startsWith("cellids")) {
        			continue;
        		}
        		RandomAccessFile reader = null;
        		try {
        			reader = new RandomAccessFile(file, "r");
        			LocationSample locationSample = new LocationSample(reader);
        			saveLocation(locationSample);
                }
                catch (IOException e) { e.printStackTrace(); App.reportError(e); logWarning(logTag, "Invalid location data found!");}
                finally {
                	// reader is null when opening failed; the catch-all absorbs the resulting
                	// exception.
                	try { reader.close(); } catch (Exception e) {};
                }
        	}
        }
    }
    
    /**
     * Rebuilds the list from every file in locationsDir except names starting with "w" or
     * "cellids". Files whose providers read "[UNAVAILABLE]" and files that fail to parse are
     * deleted. It then merges, builds locationByApId, sorts, and rebuilds knownCellIds, in that
     * order.
     */
    protected static void reloadLocations() {
        locations.clear();
        allLocationsStable = true;
        File[] files = locationsDir.listFiles();
        if (files != null) {
        	for (File file : files) {
        		String filename = file.getName();
        		if (filename.startsWith("w") || filename.startsWith("cellids")) {
        			continue;
        		}
                try {
                	LocationSample locationSample = new LocationSample(file);
                	if (locationSample.getAverageProvider().equals("[UNAVAILABLE]") || locationSample.getBaseProvider().equals("[UNAVAILABLE]")) {
                		// Remove any broken locations
                		file.delete();
                	} else {
                		locations.add(locationSample);
                    	// Unavailable locations never clear the flag; only available ones that are
                    	// not reliable do.
                    	if (!locationSample.isUnavailable() && !locationSample.isReliable()) {
                    		allLocationsStable = false;
                    	}
                	}
                }
                catch (IOException e) { e.printStackTrace(); App.reportError(e); logWarning(logTag, "Invalid location data found!");
            		logWarning(logTag, "Location " + file.getName() + " deleted");
                	file.delete();
                }
            }
        }

        // Merge locations, at most four merges per reload
        if (mergeLocations() && mergeLocations() && mergeLocations()) {
        	mergeLocations();
        }
        
        // Build Ap hashcode hashmap
        locationByApId.clear();
        for (Iterator i = locations.iterator(); i.hasNext(); ) {
            LocationSample locationSample = (LocationSample) i.next();
            for (int j : locationSample.getHashIds()) {
                // On a duplicate, the first location stored wins. The index is built before
                // sorting, so "first" means file listing order after the merges.
                if (!locationByApId.containsKey(j)) {
                	locationByApId.put(j, locationSample);
                } else {
                	logError(logTag, "Found multiple locations for AP entry!");
                }
            }
        }
        
    	// Sorted after the index is built; the map holds references, so list order does not affect
    	// lookups.
    	Collections.sort(locations);
        rebuildKnownCellIds();
    }
    
    public static void sortLocations() {
    	Collections.sort(locations);
    }
    
    public static List getLocations() { return locations; }
    
    public static LocationSample getLocation(int index) {
        return ((index >= 0) && (index < locations.size())) ? (LocationSample) locations.get(index) : null;
    }
    
    /**
     * The network string is reduced to its hashCode to match the int hash ids the locations hold,
     * so two strings with equal hash codes find the same entry. Returns null when none matches.
     */
    public static LocationSample findLocationByKey(String network) {
        return (LocationSample) locationByApId.get(network.hashCode());
    }
    
    /**
     * Overwrites the file named by the base provider and re-sorts the list whether or not the
     * write succeeded; returns false on failure.
     */
    protected static boolean saveLocation(LocationSample location) {
    	boolean result = false;
    	try {
            location.save(new File(locationsDir, location.getBaseProvider()));
            result = true;
        }
        catch (IOException e) { App.reportError(e); }
        Collections.sort(locations);
        return result;
    }

    /**
     * The timestamp is also kept as the file's modification time.
     */
    protected static void setLocationTime(LocationSample location, long time) {
        location.timestamp = time;
        File file = new File(locationsDir, location.getBaseProvider());
        file.setLastModified(time);
    }
    
    /**
     * The account file holds a count, then for each entry the name, account name, account type, a
     * long, a cell count and the cell ids. Each entry also owns an empty stamp file at
     * prefFilePath(id), whose modification time is its last sync; a missing stamp file is created
     * and counts as 0. A missing account file leaves the list empty.
     */
    private static void loadSyncAccounts() {
        syncAccounts.clear();
        DataInputStream reader = null;
        try {
            SyncAccountEntry e;
            reader = openPrefInput(-1551299711);
            int size = reader.readInt();
            for (int i = 0; i < size; i++) {
                String name = reader.readUTF();
                String username = reader.readUTF();
                String accountType = reader.readUTF();
                // This long is the interval that saveSyncAccounts writes.
                long time = reader.readLong();
                int cellIdCount = reader.readInt();
                int[] cellIds = new int[cellIdCount];
                for (int j = 0; j < cellIdCount; j++) {
                    cellIds[j] = reader.readInt();
                }
                e = new SyncAccountEntry(name, new Account(username, accountType), time, cellIds);
                
                File stampFile = new File(prefFilePath(e.id));
                if (!stampFile.exists()) {
                	stampFile.createNewFile();
                	e.lastSync = 0;
                } else {
                	e.lastSync = stampFile.lastModified();
                }
                syncAccounts.add(e);
            }
            
            reader.close();
        }
        catch (FileNotFoundException e) {}
        catch (IOException e) { App.reportError(e); }
        finally {
        	if (reader != null) try { reader.close(); } catch (IOException e) {}
        }
        
        accountsByCellId.clear();
        for (Iterator i = syncAccounts.iterator(); i.hasNext(); ) {
            SyncAccountEntry accountEntry = (SyncAccountEntry) i.next();
            // Entries with an interval of 0 or less stay in the list but are left out of the cell
            // index.
            if (accountEntry.interval > 0)
                for (int j : accountEntry.cellIds) {
                    SyncAccountEntry[] matchingAccounts = (SyncAccountEntry[]) accountsByCellId.get(j);
                    if (matchingAccounts == null) {
                        accountsByCellId.put(j, new SyncAccountEntry[] { accountEntry });
                    } else {
                        int len = matchingAccounts.length;
                        SyncAccountEntry[] newArray = new SyncAccountEntry[len+1];
                        System.arraycopy(matchingAccounts, 0, newArray, 0, len);
                        newArray[len] = accountEntry;
                        accountsByCellId.put(j, newArray);
                    }
                }
        }
        
        Set accountIdSet = accountsByCellId.keySet();
        syncAccountIds = new int[accountIdSet.size()];
        int x = 0;
        for (Iterator i = accountIdSet.iterator(); i.hasNext(); ) {
            syncAccountIds[x] = (Integer) i.next();
            x++;
        }
        Arrays.sort(syncAccountIds);
    }
    
    /**
     * Returns null when no account lists the cell.
     */
    protected static SyncAccountEntry[] getAccountsForCell(int cellId) {
        return (SyncAccountEntry[]) accountsByCellId.get(cellId);
    }
    
    protected static int[] getSyncAccountIds() { return syncAccountIds; }
    
    protected static List getSyncAccounts() { return syncAccounts; }
    
    /**
     * Sorts the caller's array in place so it can be binary-searched; matches come back in
     * syncAccounts order.
     */
    protected static List getAccountsById(int[] selected) {
        Arrays.sort(selected);
        List matchingAccounts = new ArrayList();
        for (Iterator i = syncAccounts.iterator(); i.hasNext(); ) {
            SyncAccountEntry entry = (SyncAccountEntry) i.next();
            if (Arrays.binarySearch(selected, entry.id) >= 0) {
                matchingAccounts.add(entry);
            }
        }
        return matchingAccounts;
    }
    
    /**
     * Writes the same layout that loadSyncAccounts reads, then reloads from disk even on failure,
     * so the list and the cell index reflect what the file holds.
     */
    protected static boolean saveSyncAccounts(List accounts) {
        boolean result = false;
        try {
            DataOutputStream writer = openPrefOutput(-1551299711);
            writer.writeInt(accounts.size());
            for (Iterator i = accounts.iterator(); i.hasNext(); ) {
                SyncAccountEntry syncAccountEntry = (SyncAccountEntry) i.next();
                writer.writeUTF(syncAccountEntry.name);
                writer.writeUTF(syncAccountEntry.account.name);
                writer.writeUTF(syncAccountEntry.account.type);
                writer.writeLong(syncAccountEntry.interval);
                writer.writeInt(syncAccountEntry.cellIds.length);
                for (int j : syncAccountEntry.cellIds) { writer.writeInt(j); }
            }
            writer.close();
            result = true;
        }
        catch (IOException e) { App.reportError(e); }
        loadSyncAccounts();
        return result;
    }
    
    /**
     * As in setLocationTime, the time is kept as the stamp file's modification time.
     */
    protected static void setSyncAccountTime(SyncAccountEntry entry, long time) {
        entry.lastSync = time;
        File stampFile = new File(prefFilePath(entry.id));
        stampFile.setLastModified(time);
    }
    
    /**
     * Keeps the first four characters: "abcdefg" becomes "abcd***", and values of four characters
     * or fewer are returned unchanged.
     */
    protected static String maskValue(String value) { return (value.length() > 4) ? (value.substring(0, 4) + "***") : value; }
    
    /**
     * The sign carries the state: category 9 switching on is stored as 9 and switching off as -9,
     * each followed by the time.
     */
    public static void recordStat(int category, boolean state, long time) {
    	statBuffer[statBufferSize] = state ? category : -category;
    	statBufferSize++;
    	statBuffer[statBufferSize] = time;
    	statBufferSize++;
    	if (statBufferSize > 11) {
    		flushStats();
    	}
    }
    
    /**
     * Writes the category and the duration, then -category and endTime. The interval therefore
     * appears as an on entry whose second value is a length rather than a time, followed by an off
     * entry at endTime.
     */
    public static void recordStatInterval(int category, long startTime, long endTime) {
    	statBuffer[statBufferSize] = category;
    	statBufferSize++;
    	statBuffer[statBufferSize] = endTime-startTime;
    	statBufferSize++;
    	statBuffer[statBufferSize] = -category;
    	statBufferSize++;
    	statBuffer[statBufferSize] = endTime;
    	statBufferSize++;
    	if (statBufferSize > 11) {
    		flushStats();
    	}
    }
    
    /**
     * Writes nothing for fewer than two longs. On an I/O error the buffer is emptied too, so the
     * pending entries are lost.
     */
    protected static void flushStats() {
    	if (statBufferSize > 1) {
	    	try {
	    		for (int i = 0; i < statBufferSize; i++) {
	    			statsStream.writeLong(statBuffer[i]);
	    		}
	    		statBufferSize = 0;
	    	}
	    	catch (IOException e) { statBufferSize = 0; App.handleException(app, e); }
    	}
    }
    
    /**
     * Flushes first, then runs at most once per 30 minutes, using a stored timestamp that is
     * updated before the work starts. It replays the stats record to total how long each category
     * was on, turns the totals into a score saved as a preference, and compacts the file.
     */
    public static void updateStats() {
    	flushStats();
    	
    	long now = System.currentTimeMillis();
    	if ((getLong(2031771593) + 1800*1000) > now) {
    		return;
    	}
    	
    	putLong(2031771593, now);
    	try {
    	statsStream.seek(0);
        
        // 48 hours in milliseconds, which is 172800000 and fits in an int.
        int period = 48*3600*1000;
        
        boolean[] states = new boolean[statCount];
        long[] lastTick = new long[statCount];
        long[] sums = new long[statCount];
        for (int i = 0; i < statCount; i++) {
        	states[i] = false;
        	lastTick[i] = now-period;
        	sums[i] = 0;
        }
        long filepos = 0;
        // If no value is read, time stays at now, so an empty file gives an uptime of 0 and a
        // score of 100.
        long time = now;
        
        // Find last boot
		try {
			// Every value older than 48 hours is skipped. The first recent one becomes the start
			// time, and everything after it is read as category and time pairs until end of file.
			while (true) { 
				time = statsStream.readLong();
				if (time < now-period) {
					continue;
				}
				filepos = statsStream.getFilePointer();
				while (true) {
		        	int category = (int) statsStream.readLong();
		        	// A value of magnitude 12 or more is not a category: it turns every state off,
		        	// and no time is read for it.
		        	if (Math.abs(category) >= statCount) {
		        		for (int i = 0; i < statCount; i++) {
			        		states[i] = false;
			        	}
		        	} else {
		        		boolean state = category>0;
		        		if (!state) {
		        			category = -category;
		        		}
		        		long tick = statsStream.readLong();
		        		// Entries older than the boot time count for no category
		        		while (tick < time) {
		        			category = 0;
		        			tick = statsStream.readLong();
		        		}
		        		// Check if there is a change
		        		if (category > 0) {
			        		// Repeated on entries keep the first start tick, and totals grow only
			        		// on an on-to-off change, so a category still on at end of file adds
			        		// nothing.
			        		if (!states[category]) {
			        			// Was off, is on
			        			if (state) {
			        				states[category] = true;
			        				lastTick[category] = tick;
			        			}
			        		} else {
			        			// Was on, is off
			        			if (!state) {
			        				states[category] = false;
			        				sums[category] = sums[category] + (tick-lastTick[category]);
			        			}
			        		}
		        		}
		        	}
		        }
			}
		} catch (EOFException e) {
			// End of file ends the replay, and the pointer goes back to the end so appends resume.
			statsStream.seek(statsStream.length());
			
            long uptime = now - time;
            
            // With under four hours of uptime the score is simply 100.
            if (uptime < 4*3600*1000) {
            	putInteger(109757599, 100);
            	return;
            }

			// Each total becomes a weighted share, truncated by integer division: deep sleep over
			// the full uptime, the others over uptime minus GPS time. For example, 10 hours of
			// uptime with no GPS and Wi-Fi on for 5 hours gives 80*5/10 = 40, and 8 hours of deep
			// sleep gives 25*8/10 = 20.
			sums[categoryDeepSleep] = (25*sums[categoryDeepSleep])/uptime;
            
            uptime -= sums[categoryGps];
            sums[categoryIdle] = (15*sums[categoryIdle])/uptime;
            sums[categoryCharging] = (35*sums[categoryCharging])/uptime;
            sums[categoryWifi] = (80*sums[categoryWifi])/uptime;
            sums[categoryScreenOn] = (20*sums[categoryScreenOn])/uptime;
            sums[categoryMobile] = (35*sums[categoryMobile])/uptime;
            sums[categoryBluetooth] = (35*sums[categoryBluetooth])/uptime;
            sums[categoryWake] = (45*sums[categoryWake])/uptime;
            sums[categoryDataSync] = (80*sums[categoryDataSync])/uptime;
            
            // The deep sleep share is subtracted and the other shares are added; with the example
            // above the score is 40 - 20 + 100 = 120.
            int value = (int) (sums[categoryIdle]+sums[categoryCharging]+sums[categoryWifi]+sums[categoryScreenOn]+sums[categoryBluetooth]+sums[categoryMobile]-sums[categoryDeepSleep]+sums[categoryDataSync]+sums[categoryWake]);
        	value += 100;
        	
        	// A score outside 90 to 700, or an uptime over 48 hours, empties the stats file and
        	// stores 100.
        	if ((value < 90) || (value > 700) || (uptime > 48*3600*1000)) {
        		logWarning(logTag, "Stats file corrupt or empty, deleted.");
        		statsStream.setLength(0);
	        	statsStream.seek(0);
	        	putInteger(109757599, 100);
        		return;
        	}
        	putInteger(109757599, value);
        	// Compaction happens only when at least 2048 bytes precede filepos. Then only the
        	// bytes after the start value are kept, moved to the beginning, and the pointer is
        	// returned to the end.
        	if (filepos < 2048) {
        		return;
        	}
        	
            statsStream.seek(filepos);
            byte[] tail = new byte[(int)(statsStream.length()-filepos)];
            statsStream.readFully(tail);
            statsStream.setLength(0);
            statsStream.seek(0);
            statsStream.write(tail);
            statsStream.seek(statsStream.length());
		}	
    	}
        catch (IOException e) { App.reportError(e); }
    }
    
    /**
     * Does nothing when the flag is already cached; after clearPrefCache it reads the file again.
     */
    public static void refreshPrefFlag() {
    	getBoolean(547817489);
    }
    
    public static CharSequence getLogText(int txtLineLimit, boolean warningsOnly) {

    	return readLogTail(txtLineLimit, warningsOnly);
    }
    
    public static File getLogFile() {
    	return logFile;
    }
    
    /**
     * Keeps the last txtLineLimit matching lines in a ring buffer and returns them newest first,
     * parsed as HTML so that the br and b tags in the entries format the result. With warningsOnly
     * true every line is kept; otherwise lines containing the i tag are skipped. The writer is
     * flushed first so that buffered entries are included.
     */
    private static CharSequence readLogTail(int txtLineLimit, boolean warningsOnly) {
        CharSequence errorLog = "File not found!";
        try {
        	logWriter.flush();
        	BufferedReader reader = new BufferedReader(new FileReader(logFile), 8192);
        	String[] lines = new String[txtLineLimit];
        	int lineCount = 0;
        	int index = 0;
        	while (true) {
        		String line = reader.readLine();
        		if (line == null) {
        			break;
        		}
        		if (warningsOnly || !line.contains("<i>")) {
        			lines[index] = line;
        			index++;
        			lineCount++;
        			if (index == txtLineLimit) {
        				index = 0;
        			}
        		}
        	}
            reader.close();
            StringBuilder out = new StringBuilder(txtLineLimit*50);
            
            // With a limit of 3 and lines L1 to L5, the slots end as L4, L5, L3 with index 2, so
            // this loop emits L5 then L4, and the wrap loop below emits L3.
            for (int x = index-1; x >= 0; x--) {
            	out.append(lines[x]).append('\n');
            }
            if (lineCount >= txtLineLimit) {
	            for (int x = txtLineLimit-1; x >= index; x--) {
	            	out.append(lines[x]).append('\n');
	            }
            }
            
            errorLog = Html.fromHtml(out.toString());
        }
        catch (FileNotFoundException e) {} catch (IOException e) {
            errorLog = "Error reading the log!";
        }
        return errorLog;
    }

    private static final StringBuilder timeBuilder = new StringBuilder();
    
    /**
     * Counts minutes since dayStartMillis, takes hours modulo 24 and zero-pads both, so 25 hours 5
     * minutes after that midnight prints "01:05".
     */
    private static String logTimestamp() {
        long timeFromMidnight = System.currentTimeMillis() - dayStartMillis;
        long minutesTotal = timeFromMidnight/(60*1000);
        long minutes = minutesTotal%60;
        long hours = (minutesTotal/60)%24;
        timeBuilder.setLength(0);
        return timeBuilder.append((hours < 10) ? "0" : "").append(hours).append(":").append((minutes < 10) ? "0" : "").append(minutes).toString();
    }
    
    protected static void flushLog() {
    	try { logWriter.flush(); } catch (IOException e) {}
    }
    
    /**
     * Unlike warnings and errors, this is written to the file whatever App.enabled says. Each
     * entry ends with a br tag and a newline for the HTML view.
     */
    public static void logInfo(String tag, String message) {
    	Log.i(tag, message);
        try { logWriter.append(logTimestamp()).append("   ").append(message).append("<br>\n"); }
        catch (IOException e) { App.handleException(app, e); }
    }
    
    public static void logWarning(String tag, String message) {
    	if (message == null) {
    		message = "[null]";
    	}
    	Log.w(tag, message);
    	// The file entry is written only while App.enabled is set; logcat always gets the message.
    	if (App.enabled)
	        try { logWriter.append(logTimestamp()).append("   <b>WARNING </b>").append(message).append("<br>\n"); }
	        catch (IOException e) { App.handleException(app, e); }
    }
    
    public static void logError(String tag, String message) {
    	if (message == null) {
    		message = "[null]";
    	}
    	Log.e(tag, message);
    	// Same as logWarning, with the whole message in bold.
    	if (App.enabled)
	        try { logWriter.append(logTimestamp()).append("   <b>ERROR   ").append(message).append("</b><br>\n"); }
	        catch (IOException e) { App.handleException(app, e); }
    }
    
    /**
     * Decodes with xorToString, which alters the caller's array.
     */
    public static void logInfoBytes(String tag, byte[] message) {
        logInfo(tag, xorToString(message));
    }
    
    public static void logWarningBytes(String tag, byte[] message) {
        logWarning(tag, xorToString(message));
    }
    
    public static void logErrorBytes(String tag, byte[] message) {
        logError(tag, xorToString(message));
    }
    
    /**
     * After this both the writer and the stats stream are closed, so later log and stat writes
     * fail into App.handleException.
     */
    public static void closeDatabase() {
        logInfo(logTag, "Closing database");
        try {
        	logWriter.close();
        	statsStream.close();
        }
        catch (IOException e) { App.handleException(app, e); }
    }
    
    /**
     * Uses available() as the file size and skips all but the last 100000 bytes, then reads past
     * the next newline so no partial line is kept. For example, a 150000-byte file skips 50000
     * bytes, drops the rest of that line, and is rewritten with what follows plus a newline. A
     * file under 100000 bytes skips nothing and is rewritten whole with one extra newline; a
     * missing file is left alone.
     */
    private static void trimLogFile(File file) {
        long trimTo = 100000;
        try {
            FileInputStream fileStream = new FileInputStream(file);
            BufferedInputStream reader = new BufferedInputStream(fileStream, 8192);
            long skipped = reader.skip(Math.max(0, fileStream.available()-trimTo));
            
            int i = 0;
            while (skipped > 0) {
                i = reader.read();
                if (i == '\n') { break; }
                else if (i == -1) { break; }
            }
            byte[] data = new byte[(int) trimTo];
            int readBytes = reader.read(data);
            reader.close();
            if (readBytes > 0) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data, 0, readBytes);
                out.write('\n');
                out.close();
            }
        }
        catch (FileNotFoundException e) {} catch (IOException e) {
            App.reportError(e);
        }
    }

}
