/*
 * Pairs a name with a long timestamp in two final fields.
 */
package app.runtime;

public final class NamedTimestamp {

    public final long timestamp;
    public final String name;

    public NamedTimestamp(String name, long timestamp) {
        this.timestamp = timestamp;
        this.name = name;
    }
}
