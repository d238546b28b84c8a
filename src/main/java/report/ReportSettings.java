/*
 * Mutable pair of limits and a type name, with an empty constructor and a copy constructor.
 */
package report;

import limits.ReportLimits;

/**
 * Settings of one report type: its limits and its type name.
 */
public final class ReportSettings {
    public ReportLimits limits;
    public String type;

    public ReportSettings() {
    }

    /**
     * The copy shares the other object's limits instance rather than copying it.
     */
    public ReportSettings(ReportSettings other) {
        this.limits = other.limits;
        this.type = other.type;
    }
}
