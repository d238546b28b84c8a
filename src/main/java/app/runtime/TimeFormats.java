/*
 * A static holder, so every caller stamps times with the same synchronized Formats instance.
 */
package app.runtime;

import formats.Formats;

/**
 * The time format of the crash report's log lines.
 */
public final class TimeFormats {
    public static final Formats formatter = Formats.DEFAULT;

    private TimeFormats() {
    }
}
