/*
 * The field is volatile, so when one thread clears it, threads checking for pending work see the
 * change.
 */
package dispatch;

/**
 * Holds the runnable still to be run; it is cleared once that runnable has run.
 */
public class RunnableHolder {
    public volatile Runnable pendingRunnable;

    public RunnableHolder(Runnable pendingRunnable) {
        this.pendingRunnable = pendingRunnable;
    }
}
