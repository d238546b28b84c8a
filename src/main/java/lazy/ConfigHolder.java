package lazy;

import kotlin.Lazy;

/**
 * A value computed on first use, as the tracer reads it: kotlin.Lazy under the tracer's name.
 */
public interface ConfigHolder<T> extends Lazy<T> {
}
