/*
 * Wraps the single executor given at construction so it travels as one unit.
 */
package setup;

import java.util.concurrent.Executor;

/**
 * Where the tracer runs its uploads.
 */
public final class TracerExecutors {
    public final Executor executor;

    public TracerExecutors(Executor executor) {
        this.executor = executor;
    }
}
