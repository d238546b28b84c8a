/*
 * A Function0 whose invoke reads tracer.settings.enabled on every call and returns it boxed.
 */
package setup;

import app.runtime.Tracer;

import kotlin.jvm.functions.Function0;

/**
 * Computes, once, whether the tracer reports: its settings' enabled flag (kind 1, the only kind).
 */
public final class TracerInitializer implements Function0<Boolean> {
    public final int kind;
    public final Tracer tracer;

    public TracerInitializer(int kind, Tracer tracer) {
        this.kind = kind;
        this.tracer = tracer;
    }

    @Override
    public Boolean invoke() {
        // Autoboxes the flag to a Boolean to fit the Function0 contract.
        return this.tracer.settings.enabled;
    }
}
