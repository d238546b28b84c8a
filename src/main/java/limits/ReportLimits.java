/*
 * Lets reporters ask about limits without knowing how they are stored.
 */
package limits;

/**
 * Tells whether a feature (CRASH_REPORT, PERFORMANCE_METRICS) is limited and must not report.
 */
public interface ReportLimits {
    boolean isLimited(String feature);
}
