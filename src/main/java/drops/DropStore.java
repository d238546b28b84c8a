/*
 * Waits to create the ServiceHolder until value is first read.
 */
package drops;

import kotlin.Lazy;

/**
 * Holds the drop store, built on first use.
 */
public final class DropStore {
    public final Lazy<ServiceHolder> value;

    public DropStore(Lazy<ServiceHolder> value) {
        this.value = value;
    }
}
