/*
 * Holds a tracer's state and its entry points for non-fatal reporting and in-memory logging.
 * reportNonFatal passes a throwable through four filters in turn: the disabled flag, a lazily
 * computed enabled value, the CRASH_REPORT feature limit and a shared permit counter. It then
 * queues a CrashReportTask(0) on the config's executor, or a DispatchTask(0) when no permits are
 * left. log appends to a size-bounded buffer, which the crash task snapshots under the same lock.
 */
package app.runtime;

import android.util.Log;

import app.telemetry.TelemetryConfig;

import buffer.LogBuffer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.text.StringsKt;

import limits.FeatureLimits;

import ratelimit.RateLimiter;

import setup.TracerInitializer;
import setup.TracerState;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class Tracer {
    /**
     * Shared by all Tracer instances. The constructor registers one RateLimiter per key with
     * putIfAbsent, so constructors that race each other end up with the same limiter.
     */
    public static final ConcurrentHashMap LIMITERS = new ConcurrentHashMap<>();

    /**
     * Set by CrashReportTask once reporting proves disabled; volatile so that other threads see
     * the change.
     */
    public volatile boolean disabled;

    public final TracerState config;

    public final TracerSettings settings;

    public final LogBuffer logBuffer;

    public final FeatureLimits featureLimits;

    public final TelemetryConfig reporter;

    public final Object enabled;

    public final RateLimiter nonFatalLimiter;

    public final AtomicInteger droppedCount;

    public Tracer(TracerState tracerState, TracerSettings tracerSettings) {
        this.config = tracerState;
        this.settings = tracerSettings;
        this.logBuffer = new LogBuffer(1, false);
        this.featureLimits = tracerState.featureLimits;
        this.reporter = new TelemetryConfig(tracerState, this.featureLimits);
        // PUBLICATION mode lets concurrent first readers each run the initializer, but only one
        // result is kept and returned from then on.
        this.enabled = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new TracerInitializer(1, this));
        ConcurrentHashMap limiters = LIMITERS;
        Object limiter = limiters.get("com.vk.id.tracking.tracer");
        if (limiter == null) {
            limiter = new RateLimiter(Long.MAX_VALUE);
            Object existing = limiters.putIfAbsent("com.vk.id.tracking.tracer", limiter);
            if (existing != null) {
                limiter = existing;
            }
        }
        this.nonFatalLimiter = (RateLimiter) limiter;
        this.droppedCount = new AtomicInteger();
    }

    public static void reportNonFatal(Tracer tracer, Throwable throwable) {
        if (tracer.disabled) {
            Log.d("Tracer", "Tracer is disabled");
            return;
        }
        if (!(Boolean) ((Lazy) tracer.enabled).getValue()) {
            return;
        }
        if (tracer.featureLimits.isLimited("CRASH_REPORT")) {
            Log.e("Tracer", "Feature CRASH_REPORT limited");
            return;
        }
        // A permit is taken only if the count is unchanged since it was read, so two threads
        // cannot both take the last one. For example, with 1 permit left, one compare-and-set to 0
        // wins, and the other thread reads 0 again and is rejected.
        AtomicInteger permits = tracer.nonFatalLimiter.permits;
        int available;
        do {
            available = permits.get();
            if (available < 1) {
                Log.d("Tracer", "Can't handle non fatal exception. Max non fatal count is reached.");
                // Over the limit, the drop is counted and DispatchTask(0) is queued instead of a
                // crash report.
                tracer.droppedCount.incrementAndGet();
                ((Executor) tracer.config.executors.executor).execute(new DispatchTask(0, tracer));
                return;
            }
        } while (!permits.compareAndSet(available, available - 1));
        ((Executor) tracer.config.executors.executor).execute(new CrashReportTask(0, tracer, throwable));
    }

    public final void log(String str) {
        if (this.disabled) {
            Log.d("Tracer", "Tracer is disabled");
            return;
        }
        LogBuffer buffer = this.logBuffer;
        // Messages are cut to 65500 characters, and each entry is charged its length plus 36. For
        // example, a buffer at 65000 that gets a 1000-character message reaches 66036, so the
        // oldest entries are removed until the total is at most 65536. A single maximal message
        // costs exactly 65536 and stays in the buffer alone.
        String message = StringsKt.take(str, 65500);
        NamedTimestamp namedTimestamp = new NamedTimestamp(message, System.currentTimeMillis());
        synchronized (buffer.entries) {
            buffer.entries.addLast(namedTimestamp);
            int totalLength = buffer.totalLength;
            buffer.totalLength = message.length() + 36 + totalLength;
            // Drops the oldest entries while the buffer is over its size budget
            while (buffer.totalLength > 65536) {
                NamedTimestamp oldest = (NamedTimestamp) buffer.entries.removeFirst();
                buffer.totalLength -= oldest.name.length() + 36;
            }
        }
    }
}
