/*
 * Immutable pairing of a target URL with the body for one POST.
 */
package setup;

import http.RequestBody;

/**
 * A POST to url with body.
 */
public final class UploadRequest {
    public final String url;
    public final RequestBody body;

    public UploadRequest(String url, RequestBody body) {
        this.url = url;
        this.body = body;
    }
}
