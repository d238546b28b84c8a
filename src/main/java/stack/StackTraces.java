/*
 * Renders a Throwable chain as text, and turns text into gzip bytes for upload. appendStackTrace
 * recurses through suppressed exceptions and causes. It passes down the parent's frames so that
 * shared tails can be shortened, and an identity map so that a cycle stops instead of recursing
 * forever.
 */
package stack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.zip.GZIPOutputStream;

import kotlin.text.Charsets;

/**
 * Stack traces as text, in Throwable.printStackTrace's layout, and their gzip form.
 */
public final class StackTraces {
    private static final int TOP = 0;
    private static final int CAUSE = 1;
    private static final int SUPPRESSED = 2;

    private StackTraces() {
    }

    /**
     * Appends throwable's trace, then its suppressed ones and its cause. At depth 0 every frame is
     * written; deeper, the frames shared with the enclosing trace are counted as "... n more".
     * Kind is 0 at the top, 1 for a cause, 2 for a suppressed one; seen holds those written.
     */
    public static void appendStackTrace(Throwable throwable, StringBuilder out, int depth, String prefix,
            StackTraceElement[] enclosingTrace, int kind, IdentityHashMap seen) {
        // A top-level trace gets no caption before its first line.
        String caption = kind == CAUSE ? "Caused by: " : kind == SUPPRESSED ? "Suppressed: " : "";
        // Repeats are found by identity, not equals, so a throwable met again in the chain is
        // printed as a circular marker and not expanded again.
        if (seen.containsKey(throwable)) {
            out.append(prefix).append(caption).append("[CIRCULAR REFERENCE: ").append(throwable).append("]\n");
            return;
        }
        seen.put(throwable, Boolean.TRUE);
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = trace.length - 1;
        // Only nested traces are compared with the enclosing one. Walking both arrays from their
        // ends, last stops just before the first frame that differs. Example: own frames [a,b,c]
        // and enclosing [x,b,c] leave last at 0, so only a is printed, followed by "... 2 more".
        if (depth > TOP) {
            for (int n = enclosingTrace.length - 1; last >= 0 && n >= 0 && trace[last].equals(enclosingTrace[n]); n--) {
                last--;
            }
        }
        out.append(prefix).append(caption).append(throwable).append('\n');
        for (int i = 0; i <= last; i++) {
            out.append(prefix).append("\tat ").append(trace[i]).append('\n');
        }
        int inCommon = trace.length - 1 - last;
        if (inCommon != 0) {
            out.append(prefix).append("\t... ").append(inCommon).append(" more\n");
        }
        // Suppressed traces are indented one more tab and come before the cause, as in
        // printStackTrace.
        for (Throwable suppressed : throwable.getSuppressed()) {
            appendStackTrace(suppressed, out, depth + 1, prefix + "\t", trace, SUPPRESSED, seen);
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            // A cause keeps the current prefix but still has its frames compared with this trace.
            appendStackTrace(cause, out, depth + 1, prefix, trace, CAUSE, seen);
        }
    }

    /** The UTF-8 bytes of text, gzipped. */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes the trailer before the buffer is
        // read.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(Charsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
