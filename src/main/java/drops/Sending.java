/*
 * While this is the state, ServiceHolder treats no drops as unsent, because the upload owns these
 * ones.
 */
package drops;

import java.util.List;

import text.ReportState;

/**
 * The drops an upload in flight has taken; the drop file was moved to the sending file.
 */
public final class Sending extends ReportState {
    public final List items;

    public Sending(List items) {
        this.items = items;
    }
}
