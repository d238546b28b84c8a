/*
 * A concurrent map, so tags can be set and read from any thread.
 */
package tags;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value tags sent with each crash report.
 */
public final class Tags {
    public final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
}
