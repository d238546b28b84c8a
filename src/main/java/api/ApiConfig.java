/*
 * Bundles the base-URL provider into one immutable config that is set once at construction.
 */
package api;

/**
 * Where the tracer's API is.
 */
public final class ApiConfig {
    public final ApiUrlProvider provider;

    public ApiConfig(ApiUrlProvider provider) {
        this.provider = provider;
    }
}
