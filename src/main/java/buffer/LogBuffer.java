/*
 * Keeps entries in insertion order alongside a running character count. The class itself sets no
 * limit on either.
 */
package buffer;

import java.util.ArrayDeque;

/**
 * The tracer's log lines, oldest first, with the characters charged against its budget.
 * Tracer.log appends and evicts, both under the deque's own lock.
 */
public final class LogBuffer {
    public final ArrayDeque<Object> entries = new ArrayDeque<>();
    /**
     * The class never changes this count; whoever changes entries must keep it in step.
     */
    public int totalLength;

    /** Tracer builds it as LogBuffer(1, false); neither argument changes the buffer. */
    public LogBuffer(int kind, boolean flag) {
    }
}
