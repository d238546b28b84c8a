package text;

import kotlin.text.StringsKt;

/**
 * String helpers handed on to kotlin.text.
 */
public final class Strings {
    private Strings() {
    }

    /** The first maxLength characters of text (all of it when shorter). */
    public static String truncate(String text, int maxLength) {
        return StringsKt.take(text, maxLength);
    }
}
