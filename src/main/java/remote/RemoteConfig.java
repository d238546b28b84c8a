/*
 * The single query the crash report needs; TracerSettings implements it.
 */
package remote;

/**
 * The tracer's remote configuration as the crash report reads it.
 */
public interface RemoteConfig {
    boolean isDisabled();
}
