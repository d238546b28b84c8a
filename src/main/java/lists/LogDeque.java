package lists;

import java.util.ArrayDeque;

/**
 * The log buffer's entries: a plain ArrayDeque, oldest first.
 */
public final class LogDeque extends ArrayDeque<Object> {
}
