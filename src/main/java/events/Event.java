package events;

/**
 * An event posted to a Dispatcher.
 */
public interface Event {
}
