/*
 * Null-tolerant wrappers over java.util.Objects; equal(null, null) is true and hash(null) is 0.
 */
package util;

import java.util.Objects;

/**
 * Equality and hash helpers of the value classes.
 */
public final class ValueHelpers {
    private ValueHelpers() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int hash(Object value) {
        return Objects.hashCode(value);
    }
}
