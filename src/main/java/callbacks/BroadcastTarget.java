/*
 * A callback interface with one method, for code that reacts to a received broadcast.
 */
package callbacks;

/**
 * Told when the broadcast it was registered for arrives.
 */
public interface BroadcastTarget {
    void onBroadcast();
}
