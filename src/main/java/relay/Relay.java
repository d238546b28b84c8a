/*
 * Abstract base for relays; subclasses supply deliver and keep the target given at construction.
 */
package relay;

/**
 * A relay for a value: deliver hands the value on; target is the object the relay serves.
 */
public abstract class Relay {
    public final Object target;

    protected Relay(Object target) {
        this.target = target;
    }

    public abstract void deliver(Object value);
}
