/*
 * The lazy delegate builds the client once, on first access, even under concurrent access.
 */
package http;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The HTTP client of one reporter, built on first use.
 */
public final class HttpNetwork {
    public final Lazy<HttpClient> client = LazyKt.lazy(HttpClient::new);
}
