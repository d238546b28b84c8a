package http;

import kotlin.LazyKt;

import lazy.LazyValue;

/**
 * The HTTP client of one reporter, built on first use.
 */
public final class HttpNetwork {
    public final LazyValue<HttpClient> client = new LazyValue<>(LazyKt.lazy(HttpClient::new));
}
