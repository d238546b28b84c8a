/*
 * Bundles a WindowInsets value with the view it was read for, in one immutable holder. The private
 * constructor makes the factory of the only way to build one.
 */
package insets;

import android.view.View;
import android.view.WindowInsets;

/**
 * The platform window insets as read at one moment, with the view they were read for (null when
 * they came from the window metrics).
 */
public final class InsetsSnapshot {
    public final WindowInsets insets;
    public final View view;

    private InsetsSnapshot(WindowInsets insets, View view) {
        this.insets = insets;
        this.view = view;
    }

    /**
     * A plain factory that stores both arguments as given, including a null view.
     */
    public static InsetsSnapshot of(WindowInsets insets, View view) {
        return new InsetsSnapshot(insets, view);
    }
}
