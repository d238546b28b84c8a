/*
 * Immutable record of one metric reading. TracerWorker holds these in its sample queue until they
 * are uploaded.
 */
package perf;

import java.util.Map;

/**
 * One performance sample: its tag (samples are uploaded grouped by tag), time, name, value, unit
 * and attributes.
 */
public final class TraceSample {
    public final String tag;
    public final long timeUnixNano;
    public final String name;
    public final long value;
    public final String unit;
    /**
     * The map is stored as passed and not copied, so later changes made by the caller show
     * through.
     */
    public final Map<String, Object> attributes;

    public TraceSample(String tag, long timeUnixNano, String name, long value, String unit, Map<String, Object> attributes) {
        this.tag = tag;
        this.timeUnixNano = timeUnixNano;
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.attributes = attributes;
    }
}
