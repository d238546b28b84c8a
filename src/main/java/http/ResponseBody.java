/*
 * One class covers both sides: HttpClient stores response bytes in it, and MediaTypes builds
 * request bodies with it.
 */
package http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes with their content type: a response's body, or a body to send.
 */
public final class ResponseBody implements RequestBody {
    public final String contentType;
    public final byte[] bytes;

    public ResponseBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        // The array is kept as given, not copied, so later changes to it show through.
        this.bytes = bytes;
    }

    @Override
    public String contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(this.bytes);
    }
}
