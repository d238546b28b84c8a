/*
 * Mutable holder for one enabled flag, passed to Tracer's constructor and kept there.
 */
package app.runtime;

public final class TracerSettings {

    public boolean enabled;
}
