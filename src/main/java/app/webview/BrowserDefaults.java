/*
 * Exposes the DefaultsCompanion singleton as a constant shared by implementers.
 */
package app.webview;

public interface BrowserDefaults {
    public static final DefaultsCompanion defaults = DefaultsCompanion.INSTANCE;
}
