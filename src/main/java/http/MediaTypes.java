/*
 * Encodes the text as UTF-8 bytes into a ResponseBody, which can then be sent as a request body.
 */
package http;

import kotlin.text.Charsets;

/**
 * Text bodies, sent as UTF-8.
 */
public final class MediaTypes {
    private MediaTypes() {
    }

    public static ResponseBody create(String contentType, String text) {
        return new ResponseBody(contentType, text.getBytes(Charsets.UTF_8));
    }
}
