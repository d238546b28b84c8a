/*
 * HttpClient reads contentType for the request header and calls writeTo to buffer the bytes before
 * sending.
 */
package http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: its content type (null for none) and its bytes.
 */
public interface RequestBody {
    String contentType();

    void writeTo(OutputStream out) throws IOException;
}
