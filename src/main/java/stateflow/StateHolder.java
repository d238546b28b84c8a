/*
 * Keeps one volatile value that VALUE_UPDATER can replace atomically from any thread, with null
 * kept out of the field.
 */
package stateflow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import stateflowmarkers.Markers;

/**
 * A single current value, read without waiting through VALUE_UPDATER. null is stored as
 * Markers.NULL_VALUE.
 */
public final class StateHolder {
    public static final AtomicReferenceFieldUpdater<StateHolder, Object> VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "state");

    private volatile Object state;

    public StateHolder(Object initial) {
        // Null is replaced by the marker, so the field never holds a real null.
        this.state = initial != null ? initial : Markers.NULL_VALUE;
    }

    public void setValue(Object value) {
        // set is a plain volatile write; no comparison with the old value is made.
        VALUE_UPDATER.set(this, value != null ? value : Markers.NULL_VALUE);
    }
}
