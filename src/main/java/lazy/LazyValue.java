package lazy;

import kotlin.Lazy;

/**
 * The tracer's lazy values: hands on to a kotlin.Lazy built by kotlin.LazyKt.
 */
public final class LazyValue<T> implements ConfigHolder<T> {
    private final Lazy<T> lazy;

    public LazyValue(Lazy<T> lazy) {
        this.lazy = lazy;
    }

    @Override
    public T getValue() {
        return this.lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return this.lazy.isInitialized();
    }
}
