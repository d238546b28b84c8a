package bridge;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import lazy.LazyValue;

/**
 * Builds the tracer's lazy values through kotlin.LazyKt.
 */
public final class XrayBridge {
    private XrayBridge() {
    }

    public static <T> LazyValue<T> lazy(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
        return new LazyValue<>(LazyKt.lazy(mode, initializer));
    }
}
