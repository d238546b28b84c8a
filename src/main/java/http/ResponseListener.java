/*
 * A callback with two arguments. LOG is a ready lambda that logs the body at debug level under the
 * Tracer tag.
 */
package http;

import android.util.Log;

/**
 * Sees each upload's response body, whatever its status.
 */
public interface ResponseListener {
    /** Logs the body. */
    ResponseListener LOG = (contentType, text) -> Log.d("Tracer", "Upload response (" + contentType + "): " + text);

    void onResponse(String contentType, String text);
}
