/*
 * Pairs an event with the dispatcher that queued it, so a Queue gets both in one immutable object.
 */
package events;

/**
 * An event queued for delivery by its dispatcher.
 */
public final class Subscription {
    public final Event event;
    public final Dispatcher dispatcher;

    public Subscription(Event event, Dispatcher dispatcher) {
        this.event = event;
        this.dispatcher = dispatcher;
    }
}
