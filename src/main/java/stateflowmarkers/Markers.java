/*
 * Exposes the coroutine library's NULL surrogate under a public name so other packages can compare
 * against it.
 */
package stateflowmarkers;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;

/**
 * The marker a state holder stores in place of null (kotlinx.coroutines' NULL surrogate).
 */
public final class Markers {
    public static final Object NULL_VALUE = NullSurrogateKt.NULL;

    private Markers() {
    }
}
