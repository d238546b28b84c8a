/*
 * Value holder for one browser flag, with equality, hashing and text built from showTitle alone.
 */
package app.webview;

import util.ValueHelpers;

public final class BrowserOptions  {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public boolean equals(Object other) {
        // An exact class match is required, so subclasses never compare equal; the null and class
        // test runs before the identity shortcut without changing any result.
        if (other == null || !other.getClass().equals(BrowserOptions.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        return ValueHelpers.equal(this.showTitle, ((BrowserOptions) other).showTitle);
    }

    public int hashCode() {
        return (BrowserOptions.class.hashCode() * 31) + ValueHelpers.hash(this.showTitle);
    }

    public String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ")";
    }
}
