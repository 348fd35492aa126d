/*
 * Measures the bytes sent plus received since the previous call to updateDelta. It uses the
 * TrafficStats totals where the platform has them and reports a positive count. Otherwise it sums
 * counters from /proc/net/dev, which it keeps open and rereads from the start on each call;
 * finalize closes that file.
 */
package com.bravalia.juicedefender;

import android.net.TrafficStats;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class NetworkStatsReader {

	public NetworkStatsReader() {
		lastTotalBytes = 0;
		delta = 0;
		buffer = new byte[4096 * 2];
		useTrafficStats = false;
		try {
			// A zero count is taken to mean the counters are unsupported, so the file is used
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
					&& TrafficStats.getTotalRxBytes() > 0)
				useTrafficStats = true;
			if (!useTrafficStats) {
				statsFile = new RandomAccessFile(
						"/proc/net/dev", "r");
				statsFile.seek(0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Database.logError(
					"JuiceDefender.GetStats",
					"Cannot access network stats!");
		}
	}

	/**
	 * Returns the offset just past the count-th newline at or after offset; those newlines must
	 * lie inside the buffer.
	 */
	private static int skipLines(byte buffer[], int count, int offset) {
		while (count > 0) {
			while (buffer[offset] != '\n')
				offset++;
			count--;
			offset++;
		}
		return offset;
	}

	/**
	 * The first call compares against 0, so it returns the whole total so far.
	 */
	public final int updateDelta() {
		long newTotalBytes = 0;
		if (useTrafficStats) {
			newTotalBytes = TrafficStats.getTotalTxBytes()
					+ TrafficStats.getTotalRxBytes();
		} else {
			try {
				statsFile.seek(0);
				int length = statsFile.read(buffer, 0, buffer.length);
				// skip the two header lines; each pass then also skips a line, so the first interface is left out
				int offset = skipLines(buffer, 2, 0);
				while (true) {
					offset = skipLines(buffer, 1, offset);
					if (offset >= length)
						break;
					long counter = 0;
					long number = 0;
					int position = offset;
					int field = 0;
					// fields 1 and 9 of a line are the received and transmitted bytes
					while (field <= 9) {
						while (buffer[position] == ' ')
							position++;
						// Digits are parsed in place, so the bytes '1','2','3' give 123, and the
						// value is added to the line's counter.
						if (field == 1 || field == 9) {
							while (buffer[position] != ' ') {
								number = 10 * number
										+ (buffer[position] - '0');
								position++;
							}
							counter += number;
							number = 0;
						} else
							while (buffer[position++] != ' ')
								;
						field++;
					}
					newTotalBytes += counter;
				}
			} catch (Exception e) {
				App.reportError(e);
			}
		}
		delta = (int) (newTotalBytes - lastTotalBytes);
		// A falling total, such as 5000 after 8000, reports 0 and keeps 8000 as the baseline until
		// the total passes it.
		if (delta < 0) {
			delta = 0;
			newTotalBytes = lastTotalBytes;
		}
		lastTotalBytes = newTotalBytes;
		return delta;
	}

	public final void finalize() {
		if (statsFile != null)
			try {
				statsFile.close();
			} catch (IOException e) {
			}
	}

	private long lastTotalBytes;
	int delta;
	private final byte[] buffer;
	private boolean useTrafficStats;
	private RandomAccessFile statsFile;
}
