package lazy;

import kotlin.LazyThreadSafetyMode;

/**
 * The thread-safety modes the tracer asks of its lazy values: kotlin's own modes.
 */
public final class LazyMode {
    public static final LazyThreadSafetyMode PUBLICATION = LazyThreadSafetyMode.PUBLICATION;

    private LazyMode() {
    }
}
