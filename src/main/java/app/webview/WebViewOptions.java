/*
 * Value holder for JavaScript and DOM storage switches plus a header map, compared, hashed and
 * printed field by field.
 */
package app.webview;

import util.ValueHelpers;

import java.util.Map;

public final class WebViewOptions {
    public final boolean enableJavaScript;

    public final boolean enableDomStorage;

    public final Map headers;

    public WebViewOptions(boolean enableJavaScript, boolean enableDomStorage, Map headers) {
        this.enableJavaScript = enableJavaScript;
        this.enableDomStorage = enableDomStorage;
        this.headers = headers;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !other.getClass().equals(WebViewOptions.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        WebViewOptions webViewOptions = (WebViewOptions) other;
        return ValueHelpers.equal(this.enableJavaScript, webViewOptions.enableJavaScript) && ValueHelpers.equal(this.enableDomStorage, webViewOptions.enableDomStorage) && ValueHelpers.equal(this.headers, webViewOptions.headers);
    }

    public int hashCode() {
        // The hash starts from the class hash times 31, then folds in each field as h*31 plus its
        // hash in declaration order; objects equal on all three fields therefore hash alike.
        return ((((ValueHelpers.hash(this.enableJavaScript) + (WebViewOptions.class.hashCode() * 31)) * 31) + ValueHelpers.hash(this.enableDomStorage)) * 31) + ValueHelpers.hash(this.headers);
    }

    public String toString() {
        return "WebViewOptions(enableJavaScript=" + this.enableJavaScript + ", enableDomStorage=" + this.enableDomStorage + ", headers=" + this.headers + ")";
    }
}
