package drops;

import lazy.LazyValue;

/**
 * Holds the drop store, built on first use.
 */
public final class DropStore {
    public final LazyValue<ServiceHolder> value;

    public DropStore(LazyValue<ServiceHolder> value) {
        this.value = value;
    }
}
