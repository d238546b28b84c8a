/*
 * Holds what a performance reporter needs: the shared TracerState, that state's feature-limit set,
 * an uploader built from the state, and a lock-free queue that any thread can add samples to.
 */
package perf;

import android.content.pm.PackageManager;

import app.telemetry.TelemetryConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

import limits.FeatureLimits;

import setup.TracerState;

/**
 * The performance reporter: samples wait in sampleQueue until DispatchTask kind 1 uploads them.
 */
public final class TracerWorker {
    /**
     * Volatile, so a change made on one thread is seen by the threads that read the flag.
     */
    public volatile boolean disabled;
    public final TracerState state;
    public final FeatureLimits featureLimits;
    public final TelemetryConfig uploader;
    public final ConcurrentLinkedQueue<TraceSample> sampleQueue = new ConcurrentLinkedQueue<>();

    /**
     * Building the TelemetryConfig can throw NameNotFoundException, which propagates out of this
     * constructor.
     */
    public TracerWorker(TracerState state) throws PackageManager.NameNotFoundException {
        this.state = state;
        this.featureLimits = state.featureLimits;
        this.uploader = new TelemetryConfig(state);
    }
}
