/*
 * The state for drops held in memory and ready to send. Every store replaces it with the list just
 * written.
 */
package drops;

import java.util.List;

import text.ReportState;

/**
 * The drops read from (and kept in) the drop file.
 */
public final class Loaded extends ReportState {
    public final List items;

    public Loaded(List items) {
        this.items = items;
    }
}
