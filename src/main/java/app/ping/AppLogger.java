/*
 * Appends timestamped lines to one log file shared process-wide through the static instance. The
 * ERROR: and WARN: helpers add their prefix and then call writeLog. Logging is off until logFile
 * is set. writeLog is synchronized, so the size check, trim and append for one line never
 * interleave with another thread's. Any I/O failure is swallowed, so callers never get an
 * exception from logging.
 */
package app.ping;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import checks.Preconditions;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class AppLogger {
    public static final AppLogger instance = new AppLogger();
    /**
     * Volatile so a file set on one thread is seen by writers on other threads; while it is null,
     * writeLog returns without touching disk.
     */
    public static volatile File logFile = null;
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside the synchronized writeLog.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    public final void logError(String message) {
        Preconditions.checkNotNullParameter(message, "message");
        writeLog("ERROR: ".concat(message));
    }

    public final void logInfo(String message) {
        Preconditions.checkNotNullParameter(message, "message");
        writeLog(message);
    }

    public final synchronized void writeLog(String message) {
        Preconditions.checkNotNullParameter(message, "message");
        File file = logFile;
        if (file == null) {
            return;
        }
        try {
            // Keep only the tail of the log once it grows too large
            if (file.exists() && file.length() > 524288) {
                String trimmed = FilesKt.readText(file, Charsets.UTF_8);
                // 524288 bytes is 512 KiB, and the part kept is the last 262144 characters; for
                // example, a 600000-byte ASCII log shrinks to 262144 characters behind the marker
                // prefix.
                String kept = trimmed.substring(trimmed.length() - 262144);
                Preconditions.checkNotNullExpressionValue(kept, "substring(...)");
                FilesKt.writeText(file, "\u2026[\u043e\u0431\u0440\u0435\u0437\u0430\u043d\u043e]\n".concat(kept), Charsets.UTF_8);
            }
            String cleaned = timeFormat.format(new Date()) + " [AuroraVpnService] " + message + "\n";
            Charset charset = Charsets.UTF_8;
            Preconditions.checkNotNullParameter(cleaned, "text");
            Preconditions.checkNotNullParameter(charset, "charset");
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                FilesKt.writeTextImpl(output, cleaned, charset);
                try {
                    output.close();
                } catch (Throwable throwable) {
                    // A failure to close after a successful write is discarded.
                    ResultKt.createFailure(throwable);
                }
            } catch (Throwable throwable) {
                // If the write fails, the stream is closed with the error attached, and the error
                // is rethrown to the outer catch, which drops it.
                CloseableKt.closeFinally(output, throwable);
                throw throwable;
            }
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
    }

    public final void logWarn(String message) {
        Preconditions.checkNotNullParameter(message, "message");
        writeLog("WARN: ".concat(message));
    }
}
