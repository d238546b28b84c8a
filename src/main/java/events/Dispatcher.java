/*
 * Delivery is left to the injected Queue, which receives each event wrapped in a Subscription
 * together with this dispatcher.
 */
package events;

/**
 * Queues events for delivery; LIMIT is the most events its queue is meant to hold.
 */
public final class Dispatcher {
    public static final int LIMIT = 64;

    public final Queue queue;

    public Dispatcher(Queue queue) {
        this.queue = queue;
    }

    public interface Queue {
        void enqueue(Subscription subscription);
    }
}
