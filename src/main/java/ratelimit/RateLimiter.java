/*
 * Holds an atomic permit count that callers decrement themselves.
 */
package ratelimit;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Permits left to take; callers take one with a compare-and-set on permits. The count starts at
 * the given maximum (capped to an int) and is never refilled.
 */
public final class RateLimiter {
    public final AtomicInteger permits;

    public RateLimiter(long maxPermits) {
        // Math.min caps the value before the int cast; 5,000,000,000 becomes Integer.MAX_VALUE
        // instead of wrapping around.
        this.permits = new AtomicInteger((int) Math.min(maxPermits, Integer.MAX_VALUE));
    }
}
