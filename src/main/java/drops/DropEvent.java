/*
 * An immutable value that ServiceHolder stores as one JSON object with the keys event, reason and
 * count.
 */
package drops;

/**
 * One record of reports the tracer dropped: what, why and how many.
 */
public final class DropEvent {
    public final String event;
    public final String reason;
    public final int count;

    public DropEvent(String event, String reason, int count) {
        this.event = event;
        this.reason = reason;
        this.count = count;
    }
}
