/*
 * A stateless singleton: the private constructor leaves INSTANCE as the only object.
 */
package app.webview;

/**
 * The one shared companion of BrowserDefaults.
 */
public final class DefaultsCompanion {
    public static final DefaultsCompanion INSTANCE = new DefaultsCompanion();

    private DefaultsCompanion() {
    }
}
