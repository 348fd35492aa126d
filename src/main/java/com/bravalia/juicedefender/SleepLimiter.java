package com.bravalia.juicedefender;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class SleepLimiter implements ResultCallback {
    private final String logTag;
    private final ObfuscatedPreferences prefs;
    private long limitUntil;
    private long blockUntil;
    private long maxCount;
    private long count;
    private long lastUpdateMillis = 0;
    private Mode state;

    public SleepLimiter(Context ctx, TextTranslator translator) {
        logTag = decode(new byte[] {});
        final SharedPreferences p = ctx.getSharedPreferences("prefsc", 0);
        prefs = new ObfuscatedPreferences(p, translator);

        state = Mode.valueOf(prefs.getObfuscatedString("", Mode.RETRY.toString()));

        limitUntil = Long.parseLong(prefs.getObfuscatedString("", "0"));
        blockUntil = Long.parseLong(prefs.getObfuscatedString("", "0"));
        maxCount = Long.parseLong(prefs.getObfuscatedString("", "0"));
        count = Long.parseLong(prefs.getObfuscatedString("", "0"));
    }

    @Override
    public final void onResult(Mode mode, LogEntry entry) {
        if (mode == Mode.RETRY)
            setCount(count + 1);
        else
            setCount(0);

        if (mode == Mode.ALLOW) {
            Map m = parseParams(entry.detail);
            this.state = mode;

            setLimitUntil((String) m.get(""));
            setBlockUntil((String) m.get(""));
            setMaxCount((String) m.get(""));
        } else if (mode == Mode.DENY) {
            setLimitUntil("0");
            setBlockUntil("0");
            setMaxCount("0");
        }
        lastUpdateMillis = System.currentTimeMillis();
        this.state = mode;
        prefs.putObfuscatedString("", mode.toString());
        prefs.commit();
    }

    private static String decode(byte[] b) {
        for (int i = 0; i < b.length; ++i) {
            b[i] ^= (i * 63 % 256);
        }
        return new String(b);
    }

    private void setCount(long newCount) {
        count = newCount;
        prefs.putObfuscatedString("", Long.toString(count));
    }

    private void setLimitUntil(String str) {
        Long millis;
        try {
            millis = Long.parseLong(str);
        } catch (NumberFormatException e) {
            Database.logWarningBytes(logTag, new byte[] {});
            millis = System.currentTimeMillis() + 1 * 60 * 1000;
            str = Long.toString(millis);
        }
        limitUntil = millis.longValue();
        prefs.putObfuscatedString("", str);
    }

    private void setBlockUntil(String str) {
        Long millis;
        try {
            millis = Long.parseLong(str);
        } catch (NumberFormatException e) {
            Database.logWarningBytes(logTag, new byte[] {});
            millis = 0l;
            str = "0";
        }
        blockUntil = millis.longValue();
        prefs.putObfuscatedString("", str);
    }

    private void setMaxCount(String str) {
        Long cnt;
        try {
            cnt = Long.parseLong(str);
        } catch (NumberFormatException e) {
            Database.logWarningBytes(logTag, new byte[] {});
            cnt = 0l;
            str = "0";
        }
        maxCount = cnt.longValue();
        prefs.putObfuscatedString("", str);
    }

    @Override
    public final boolean shouldRetry() {
        boolean ret = true;
        long t = System.currentTimeMillis();

        if (state == Mode.ALLOW) {
            if (t > limitUntil) {
                ret = false;
            }
        } else if (state == Mode.RETRY) {
            if (t >= lastUpdateMillis + (1 * 60 * 1000)) {
                ret = false;
            } else {
                if (t > blockUntil) {
                    if (count > maxCount) {
                        ret = false;
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private Map parseParams(String strQuery) {
        Map m = new HashMap();
        try {
            URI uri = new URI("?" + strQuery);
            final List qs = URLEncodedUtils.parse(uri, "UTF-8");
            for (Iterator i = qs.iterator(); i.hasNext();) {
                final NameValuePair nvp = (NameValuePair) i.next();
                String value = nvp.getValue();
                String key = nvp.getName();
                m.put(key, value);
            }

        } catch (URISyntaxException e) {
            Database.logWarningBytes(logTag, new byte[] {});
        }
        return m;
    }
}
