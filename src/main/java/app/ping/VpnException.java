/*
 * Checked exception with empty, message-only and cause-only constructors.
 */
package app.ping;

public final class VpnException extends Exception {
    public VpnException() {
    }

    public VpnException(String message) {
        super(message);
    }

    public VpnException(Throwable cause) {
        super(cause);
    }
}
