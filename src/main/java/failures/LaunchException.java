/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package failures;

/**
 * Raised when the selector UI can't be launched.
 */
public final class LaunchException extends RuntimeException {
    public LaunchException(String message) {
        super(message);
    }
}
