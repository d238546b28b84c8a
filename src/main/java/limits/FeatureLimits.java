/*
 * Answers the limit check by looking the name up in a shared set.
 */
package limits;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The features currently limited, by name.
 */
public final class FeatureLimits implements ReportLimits {
    /**
     * A concurrent key set, so names can be added and checked from any thread without locking.
     */
    public final Set<String> limited = ConcurrentHashMap.newKeySet();

    @Override
    public boolean isLimited(String feature) {
        return this.limited.contains(feature);
    }
}
