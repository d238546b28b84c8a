/*
 * Unchecked error whose getMessage returns a fixed text, paired with a fixed error code.
 */
package app.webview;

public final class NoActivityException extends RuntimeException {
    public final String errorCode = "NO_ACTIVITY";
    public final String message = "Launching a URL requires a foreground activity.";

    @Override
    public String getMessage() {
        return this.message;
    }
}
