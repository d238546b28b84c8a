/*
 * The static dispatch helper only forwards to dispatchEvents, so it can serve as a method
 * reference.
 */
package dispatch;

/**
 * Dispatches its pending events when a posted dispatch task runs.
 */
public interface EventDispatcher {
    void dispatchEvents();

    static void dispatch(EventDispatcher dispatcher) {
        dispatcher.dispatchEvents();
    }
}
