/*
 * Holds the base URL as an immutable string, fixed when the provider is built.
 */
package api;

/**
 * The tracer API's base URL; upload paths are appended to it.
 */
public final class ApiUrlProvider {
    public final String url;

    public ApiUrlProvider(String url) {
        this.url = url;
    }
}
