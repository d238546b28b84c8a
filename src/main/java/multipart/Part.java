/*
 * Immutable record of one form-data part. MultipartBuilder creates it and MultipartBody reads it
 * when writing the header and body.
 */
package multipart;

import http.RequestBody;

/**
 * One form-data part: its field name, its file name (null for a plain field) and its body.
 */
public final class Part {
    public final String name;
    public final String filename;
    public final RequestBody body;

    public Part(String name, String filename, RequestBody body) {
        this.name = name;
        this.filename = filename;
        this.body = body;
    }
}
