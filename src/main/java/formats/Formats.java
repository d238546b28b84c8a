/*
 * Wraps one SimpleDateFormat and lets only one thread use it at a time, because SimpleDateFormat
 * holds changing state and is not thread-safe.
 */
package formats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format safe to share between threads.
 */
public final class Formats {
    /** Local time to the millisecond with the zone offset last, e.g. 2024-05-01T12:30:45.123+0300. */
    public static final Formats DEFAULT = new Formats("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final SimpleDateFormat format;

    public Formats(String pattern) {
        // Locale.US keeps the digits and symbols the same whatever the device locale is.
        this.format = new SimpleDateFormat(pattern, Locale.US);
    }

    public String format(Date date) {
        synchronized (this.format) {
            return this.format.format(date);
        }
    }
}
