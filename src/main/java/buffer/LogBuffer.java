package buffer;

import lists.LogDeque;

/**
 * The tracer's log lines, oldest first, with the characters charged against its budget.
 * Tracer.log appends and evicts, both under the deque's own lock.
 */
public final class LogBuffer {
    public final LogDeque entries = new LogDeque();
    public int totalLength;

    /** Tracer builds it as LogBuffer(1, false); neither argument changes the buffer. */
    public LogBuffer(int kind, boolean flag) {
    }
}
