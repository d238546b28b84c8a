/*
 * Sends one POST through HttpURLConnection. The body is first written into memory so its length is
 * known, then streamed with a fixed length, and the whole response is read before returning. The
 * connection stays open inside the returned HttpResponse until its close. On failure it is
 * disconnected here and the error is rethrown.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.io.ByteStreamsKt;

import setup.UploadRequest;

/**
 * Posts upload requests over java.net and reads the whole response.
 */
public final class HttpClient {
    private static final int TIMEOUT_MS = 30000;

    public HttpResponse execute(UploadRequest request) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        request.body.writeTo(content);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String contentType = request.body.contentType();
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Fixed-length mode sends Content-Length, so the connection does not buffer the body a
            // second time.
            connection.setFixedLengthStreamingMode(content.size());
            try (OutputStream out = connection.getOutputStream()) {
                content.writeTo(out);
            }
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // Statuses of 400 and above carry their body on the error stream, and getInputStream
            // would throw for them.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = new byte[0];
            // getErrorStream may return null, and the body is then left empty.
            if (in != null) {
                try {
                    bytes = ByteStreamsKt.readBytes(in);
                } finally {
                    in.close();
                }
            }
            return new HttpResponse(connection, code, message, new ResponseBody(connection.getContentType(), bytes));
        } catch (IOException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }
}
