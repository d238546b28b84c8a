/*
 * A stateless singleton. While it is the state, ServiceHolder reads the file the next time it
 * needs the drops.
 */
package drops;

import text.ReportState;

/**
 * The drop file has not been read yet.
 */
public final class Pending extends ReportState {
    public static final Pending INSTANCE = new Pending();

    private Pending() {
    }
}
