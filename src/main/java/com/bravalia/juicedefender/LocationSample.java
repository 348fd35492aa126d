package com.bravalia.juicedefender;

import android.location.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class LocationSample implements Comparable {
    private final Location averageLocation;
    private final Location baseLocation;
    boolean flagged;
    private int fixCount;
    private long durationMillis;
    private int[] towerIds;
    private int[] hashIds;
    long timestamp;
    float accuracy;
    private boolean unavailable;
    String label;

    // Resorts a List automatically putting most recent at top
    @Override
    public final int compareTo(Object o) {
        int ret = -1;
        final LocationSample o2 = (LocationSample) o;
        if (unavailable && !o2.unavailable) {
            ret = 1;
        } else if (!unavailable && o2.unavailable) {
            ret = -1;
        } else {
            if (timestamp > o2.timestamp) {
                ret = -1;
            } else if (timestamp < o2.timestamp) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * New sample seeded from the last location and blended towards the current one.
     */
    public LocationSample(Location currLocation, Location lastLocation, String baseProvider, String averageProvider) {
        baseLocation = new Location(baseProvider);
        averageLocation = new Location(averageProvider);

        averageLocation.setLongitude(lastLocation.getLongitude());
        averageLocation.setLatitude(lastLocation.getLatitude());
        averageLocation.setAccuracy(lastLocation.getAccuracy());

        baseLocation.setLongitude(averageLocation.getLongitude());
        baseLocation.setLatitude(averageLocation.getLatitude());
        baseLocation.setAccuracy(averageLocation.getAccuracy());

        blend(currLocation, false);

        fixCount = 0;
        durationMillis = 0;
        timestamp = System.currentTimeMillis();
        unavailable = baseProvider.equals("[UNAVAILABLE]");
        flagged = false;
        towerIds = new int[] {};
        hashIds = new int[] { baseProvider.hashCode() };

        accuracy = baseLocation.getAccuracy();
    }

    public LocationSample(RandomAccessFile r) throws IOException {

        r.seek(0);
        final String baseProvider = r.readUTF();
        final double baseLng = r.readDouble();
        final double baseLat = r.readDouble();
        final float baseAccuracy = r.readFloat();
        final double avgLng = r.readDouble();
        final double avgLat = r.readDouble();
        final float avgAccuracy = r.readFloat();
        long time = r.readLong();
        fixCount = r.readInt();
        final String averageProvider = r.readUTF();

        int towerCount = r.readInt();
        towerIds = new int[towerCount];
        for (int i = 0; i < towerCount; ++i) {
            towerIds[i] = r.readInt();
        }

        // Older files may end before these fields
        try {
            durationMillis = r.readLong();
        } catch (EOFException e) {
            durationMillis = 0;
        }
        try {
            int hashCount = r.readInt();
            hashIds = new int[hashCount];
            for (int i = 0; i < hashCount; ++i) {
                hashIds[i] = r.readInt();
            }
        } catch (EOFException e) {
            hashIds = new int[] { baseProvider.hashCode() };
        }
        if (durationMillis > 1440000000L) {
            durationMillis = 1440000000L;
        }

        if ("[UNAVAILABLE]".equals(baseProvider)) {
            time = -1;
            unavailable = true;
        }

        if (Double.isNaN(avgLng) || Double.isNaN(avgLat) || Float.isNaN(avgAccuracy) || Double.isNaN(baseLng)
                || Double.isNaN(baseLat) || Float.isNaN(baseAccuracy) || baseProvider.length() < 8) {
            throw new IOException("Corrupt data");
        }

        baseLocation = new Location(baseProvider);
        baseLocation.setLongitude(baseLng);
        baseLocation.setLatitude(baseLat);
        baseLocation.setAccuracy(baseAccuracy);

        String avgProvider = averageProvider;
        if (avgProvider == null) {
            avgProvider = "[empty]";
        }

        if (avgProvider.length() == 0)
            avgProvider = "[empty]";
        averageLocation = new Location(avgProvider);
        averageLocation.setLongitude(avgLng);
        averageLocation.setLatitude(avgLat);
        averageLocation.setAccuracy(avgAccuracy);

        averageLocation.setTime(time);
        timestamp = time;

        if (fixCount > 10) {
            fixCount = 10;
        }
    }

    public LocationSample(File f) throws IOException {

        final DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            String strBaseProvider = in.readUTF();
            String strAverageProvider = in.readUTF();

            int i = in.readInt();
            if (i <= 0)
                throw new IOException("Corrupt data");
            hashIds = new int[i];
            for (int x = 0; x < i; ++x) {
                hashIds[x] = in.readInt();
            }

            i = in.readInt();
            towerIds = new int[i];
            for (int x = 0; x < i; ++x) {
                towerIds[x] = in.readInt();
            }

            final double baseLng = in.readDouble();
            final double baseLat = in.readDouble();
            final float baseAccuracy = in.readFloat();

            final double avgLng = in.readDouble();
            final double avgLat = in.readDouble();
            final float avgAccuracy = in.readFloat();

            if (Double.isNaN(avgLng) || Double.isNaN(avgLat) || Float.isNaN(avgAccuracy) || Double.isNaN(baseLng)
                    || Double.isNaN(baseLat) || Float.isNaN(baseAccuracy)) {
                throw new IOException("Corrupt data");
            }

            baseLocation = new Location(strBaseProvider);
            baseLocation.setLongitude(baseLng);
            baseLocation.setLatitude(baseLat);
            baseLocation.setAccuracy(baseAccuracy);

            averageLocation = new Location(strAverageProvider);
            averageLocation.setLongitude(avgLng);
            averageLocation.setLatitude(avgLat);
            averageLocation.setAccuracy(avgAccuracy);

            accuracy = in.readFloat();
            if (accuracy <= 0)
                accuracy = baseAccuracy;

            durationMillis = in.readLong();
            in.readLong();
            unavailable = in.readBoolean();
            if (strBaseProvider.equals("[UNAVAILABLE]"))
                unavailable = true;
            flagged = in.readBoolean();
            fixCount = in.readInt();
        } finally {
            in.close();
        }

        timestamp = f.lastModified();
    }

    public final void save(File f) throws IOException {

        final DataOutputStream stream = new DataOutputStream(new FileOutputStream(f));
        try {
            stream.writeUTF(baseLocation.getProvider());
            String strProv = averageLocation.getProvider();
            if (strProv == null)
                strProv = "[empty]";
            if (strProv.length() == 0)
                strProv = "[empty]";
            stream.writeUTF(strProv);

            Arrays.sort(hashIds);
            stream.writeInt(hashIds.length);
            for (int id : hashIds) {
                stream.writeInt(id);
            }
            Arrays.sort(towerIds);
            stream.writeInt(towerIds.length);
            for (int tower : towerIds) {
                stream.writeInt(tower);
            }
            stream.writeDouble(baseLocation.getLongitude());
            stream.writeDouble(baseLocation.getLatitude());
            stream.writeFloat(baseLocation.getAccuracy());

            stream.writeDouble(averageLocation.getLongitude());
            stream.writeDouble(averageLocation.getLatitude());
            stream.writeFloat(averageLocation.getAccuracy());

            stream.writeFloat(accuracy);
            stream.writeLong(durationMillis);
            stream.writeLong(timestamp);
            stream.writeBoolean(unavailable);
            stream.writeBoolean(flagged);
            stream.writeInt(fixCount);
        } finally {
            stream.close();
        }
    }

    public final boolean addTowerId(int id) {
        boolean ret = false;
        if (Arrays.binarySearch(towerIds, id) < 0) {
            int[] newa = new int[towerIds.length + 1];

            System.arraycopy(towerIds, 0, newa, 0, towerIds.length);
            newa[towerIds.length] = id;
            towerIds = newa;

            Arrays.sort(towerIds);
            ret = true;
        }
        return ret;
    }

    public final int[] getHashIds() {
        return hashIds;
    }

    public final boolean addHashId(int id) {
        boolean ret = false;
        if (Arrays.binarySearch(hashIds, id) < 0) {
            int[] newa = new int[hashIds.length + 1];

            System.arraycopy(hashIds, 0, newa, 0, hashIds.length);
            newa[hashIds.length] = id;
            hashIds = newa;

            Arrays.sort(hashIds);
            ret = true;
        }
        return ret;
    }

    public final String getBaseProvider() {
        return baseLocation.getProvider();
    }

    public final String getAverageProvider() {
        return averageLocation.getProvider();
    }

    public final int[] getTowerIds() {
        return towerIds;
    }

    public final boolean isReliable() {
        return durationMillis >= 14400000L && fixCount >= 10;
    }

    public final void reset() {
        this.durationMillis = 0;
        this.fixCount = 0;
    }

    public final void boost() {
        this.durationMillis = Math.max(durationMillis, 14400000L);
        this.fixCount = Math.max(fixCount, 10);
    }

    public final int getScore() {
        if (isReliable())
            return 100;
        else {
            return Math.min(((int) (durationMillis * 50 / 14400000L)), 50) + (fixCount * 50 / 10);
        }
    }

    public final boolean advance(boolean earth) {
        boolean ret = false;
        if (fixCount % 2 == (earth ? 1 : 0)) {
            fixCount += 1;
            ret = true;
        }
        if (fixCount > 10) {
            // Already at the maximum: reported as no change
            fixCount = 10;
            ret = false;
        }
        return ret;
    }

    public final long getDuration() {
        return this.durationMillis;
    }

    public final boolean addDuration(long millis) {
        boolean ret = durationMillis < 14400000L;
        this.durationMillis += millis;
        return ret;
    }

    public final boolean isUnavailable() {
        return unavailable;
    }

    public final void setUnavailable(boolean unavail) {
        unavailable = unavail;
    }

    public final float distanceFromBase(Location target) {
        return baseLocation.distanceTo(target);
    }

    public final float distanceFromAverage(Location target) {
        return averageLocation.distanceTo(target);
    }

    public final float getBaseAccuracy() {
        return baseLocation.getAccuracy();
    }

    public final boolean updateAverage(Location location) {
        return blend(location, true);
    }

    public final boolean updateBase(Location location) {
        return blend(location, false);
    }

    private boolean blend(Location location, boolean average) {
        boolean ret = false;
        final float diff = average ? distanceFromAverage(location) : distanceFromBase(location);
        final float currentAccuracy = (average ? averageLocation : baseLocation).getAccuracy();
        float shift = 0.5f * currentAccuracy / diff;

        if (shift < 0.5f) {
            (average ? averageLocation : baseLocation).setLongitude((average ? averageLocation : baseLocation).getLongitude() * (shift + 0.5f) + location.getLongitude()
                    * (0.5f - shift));
            (average ? averageLocation : baseLocation).setLatitude((average ? averageLocation : baseLocation).getLatitude() * (shift + 0.5f) + location.getLatitude()
                    * (0.5f - shift));
            // Widen the accuracy after moving the point
            (average ? averageLocation : baseLocation).setAccuracy(0.5f * currentAccuracy + 0.5f * diff + 10);
            ret = true;
        }
        return ret;
    }

    public final Location getAverage() {
        return averageLocation;
    }

    public final Location getBase() {
        return baseLocation;
    }

    /** Name and area as the map shows them. */
    final String buildLabel() {
        return averageLocation.getProvider() + " (" + (int) baseLocation.getAccuracy() + " m)";
    }

    /** After the base and average were edited on the map: the learnt accuracy starts again from the new area. */
    final void commitEdits() {
        accuracy = baseLocation.getAccuracy();
    }
}
