/*
 * Holds the status, the message and a body that is already fully read. Only the connection needs
 * releasing, so close just disconnects and the response works with try-with-resources.
 */
package http;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * A response read in full; closing it releases its connection.
 */
public final class HttpResponse implements Closeable {
    public final int code;
    public final String message;
    public final ResponseBody body;
    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection, int code, String message, ResponseBody body) {
        this.connection = connection;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    @Override
    public void close() {
        this.connection.disconnect();
    }
}
