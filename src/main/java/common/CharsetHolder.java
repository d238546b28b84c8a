package common;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * The charset of upload responses: UTF-8.
 */
public final class CharsetHolder {
    public static final Charset defaultCharset = Charsets.UTF_8;

    public static final Charset DEFAULT = defaultCharset;

    private CharsetHolder() {
    }
}
