/*
 * Both values are read once at class initialization, so a monotonic time t in nanoseconds maps to
 * wall time as startUnixNanos + (t - startElapsedNanos).
 */
package clock;

import android.os.SystemClock;

/**
 * Wall time and monotonic time taken together once, to map monotonic times onto wall time.
 */
public final class ClockOffset {
    public static final long startUnixNanos = System.currentTimeMillis() * 1000000L;
    public static final long startElapsedNanos = SystemClock.elapsedRealtimeNanos();

    private ClockOffset() {
    }
}
