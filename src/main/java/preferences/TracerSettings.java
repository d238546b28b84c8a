/*
 * Immutable RemoteConfig whose answer is fixed when the object is built.
 */
package preferences;

import remote.RemoteConfig;

/**
 * The tracer's remote settings; disabled turns the whole tracer off.
 */
public final class TracerSettings implements RemoteConfig {
    public final boolean disabled;

    public TracerSettings(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns the constructor's flag unchanged.
     */
    @Override
    public boolean isDisabled() {
        return this.disabled;
    }
}
