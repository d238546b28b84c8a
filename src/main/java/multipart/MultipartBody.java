/*
 * Serializes a list of parts into a multipart/form-data stream. writeTo takes the parts in list
 * order. For each one it buffers the body in memory to learn its length, then writes the header
 * block, the bytes and a CRLF. It ends with the closing boundary line.
 */
package multipart;

import http.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import kotlin.text.Charsets;

/**
 * The tracer's multipart/form-data body: each part between boundary lines, with its
 * Content-Disposition, Content-Type and Content-Length.
 */
public final class MultipartBody implements RequestBody {
    public final String boundary;
    public final List parts;

    public MultipartBody(String boundary, List parts) {
        this.boundary = boundary;
        this.parts = parts;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + this.boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Object item : this.parts) {
            Part part = (Part) item;
            // The body goes to a buffer first, so its byte count is known before the header that
            // announces it is written.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            part.body.writeTo(content);
            StringBuilder head = new StringBuilder();
            head.append("--").append(this.boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=").append(quoted(part.name));
            // Plain fields have no filename, so the filename parameter is left out of the header
            // entirely.
            if (part.filename != null) {
                head.append("; filename=").append(quoted(part.filename));
            }
            head.append("\r\n");
            String type = part.body.contentType();
            // A body that reports no content type gets no Content-Type line at all.
            if (type != null) {
                head.append("Content-Type: ").append(type).append("\r\n");
            }
            head.append("Content-Length: ").append(content.size()).append("\r\n\r\n");
            out.write(head.toString().getBytes(Charsets.UTF_8));
            content.writeTo(out);
            out.write("\r\n".getBytes(Charsets.UTF_8));
        }
        // The closing delimiter follows the last part; with an empty parts list the whole output
        // is just this one line.
        out.write(("--" + this.boundary + "--\r\n").getBytes(Charsets.UTF_8));
    }

    /**
     * Percent-encodes line breaks and double quotes so a value cannot end the quoted string or the
     * header line; for example a"b is written as "a%22b".
     */
    private static String quoted(String value) {
        return "\"" + value.replace("\n", "%0A").replace("\r", "%0D").replace("\"", "%22") + "\"";
    }
}
