/*
 * Static wrappers hand each null check to Kotlin's Intrinsics, which throws when the value is
 * null. The two parameter checks behave the same way, and so do the two expression checks.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of Kotlin-compiled code, handed on to the Kotlin runtime's own checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullArgument(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /**
     * Always throws, through Intrinsics, the uninitialized-property exception that names
     * propertyName.
     */
    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
