/*
 * Reads the insets of the window that the context's WindowManager reports as current and wraps
 * them in an InsetsSnapshot, failing through Preconditions if the context or the insets are null;
 * the shared instance holds no state.
 */
package app.compat;

import checks.Preconditions;

import insets.InsetsSnapshot;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowInsetsProvider {
    public static final WindowInsetsProvider instance = new WindowInsetsProvider();

    public final InsetsSnapshot computeWindowInsets(Context context) {
        Preconditions.checkNotNullArgument(context, "context");
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Preconditions.checkNotNullValue(windowInsets, "context.getSystemService…indowMetrics.windowInsets");
        return InsetsSnapshot.of(windowInsets, null);
    }
}
