/*
 * A log record whose toString joins type, status, name, value, detail and timestamp with a pipe.
 */
package com.bravalia.juicedefender;

import android.text.TextUtils;

final class LogEntry {
    public int type;
    public int status;
    public String name;
    public String value;
    public String detail;
    public String extra;
    public long timestamp;

    public final String toString() {
        // The extra field is left out, and a null field appears as the text null.
        return TextUtils.join("|", new Object[]{Integer.valueOf(this.type),
        		Integer.valueOf(this.status), this.name, this.value, this.detail, Long.valueOf(this.timestamp)});
    }
}
