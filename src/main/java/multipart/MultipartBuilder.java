/*
 * Gathers Part objects in an ArrayList that a MultipartBody can later serialize; add calls do no
 * copying or validation.
 */
package multipart;

import http.RequestBody;
import http.ResponseBody;

import java.util.ArrayList;

import kotlin.text.Charsets;

/**
 * Collects the parts of a multipart/form-data body in the order added.
 */
public final class MultipartBuilder {
    public final ArrayList parts = new ArrayList();

    /** The crash report builds it as MultipartBuilder(28); the flags select nothing here. */
    public MultipartBuilder(int flags) {
    }

    /** A plain field: no file name and no content type. */
    public void addFormField(String name, String value) {
        // The value is encoded as UTF-8 and wrapped in a ResponseBody whose first argument is
        // null.
        this.parts.add(new Part(name, null, new ResponseBody(null, value.getBytes(Charsets.UTF_8))));
    }

    /**
     * Duplicate names are kept, because every call appends another part.
     */
    public void addPart(String name, String filename, RequestBody body) {
        this.parts.add(new Part(name, filename, body));
    }
}
