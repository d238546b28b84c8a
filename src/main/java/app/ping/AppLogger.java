package app.ping;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to logFile. While logFile is null, every call does nothing.
 */
public final class AppLogger {
    public static final AppLogger instance = new AppLogger();
    public static volatile File logFile = null;
    /**
     * SimpleDateFormat is not thread-safe. Here it is only used inside the synchronized writeLog.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    public final void logError(String message) {
        T2.i.e(message, "message");
        writeLog("ERROR: ".concat(message));
    }

    public final void logInfo(String message) {
        T2.i.e(message, "message");
        writeLog(message);
    }

    /**
     * Synchronized so trimming and appending from several threads do not interleave. Every I/O
     * error is swallowed.
     */
    public final synchronized void writeLog(String message) {
        T2.i.e(message, "message");
        File file = logFile;
        if (file == null) {
            return;
        }
        try {
            // Keep only the tail of the log once it grows too large
            if (file.exists() && file.length() > 524288) {
                String trimmed = Q2.k_2.l0(file);
                // Above 524288 bytes, the file is rewritten as a marker line plus the last 262144
                // characters. Characters, not bytes, so the kept size varies with the text.
                String kept = trimmed.substring(trimmed.length() - 262144);
                T2.i.d(kept, "substring(...)");
                Q2.k_2.n0(file, "\u2026[\u043e\u0431\u0440\u0435\u0437\u0430\u043d\u043e]\n".concat(kept));
            }
            String cleaned = timeFormat.format(new Date()) + " [AuroraVpnService] " + message + "\n";
            Charset charset = a3.b_2.a;
            T2.i.e(cleaned, "text");
            T2.i.e(charset, "charset");
            // true opens the file in append mode.
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                Q2.k_2.o0(output, cleaned, charset);
                try {
                    output.close();
                } catch (Throwable throwable) {
                    a.a_2.h(throwable);
                }
            } catch (Throwable throwable) {
                a.a_2.e(output, throwable);
                throw throwable;
            }
        } catch (Throwable throwable) {
            a.a_2.h(throwable);
        }
    }

    public final void logWarn(String message) {
        T2.i.e(message, "message");
        writeLog("WARN: ".concat(message));
    }
}
