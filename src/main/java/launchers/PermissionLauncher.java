/*
 * Ties a launcher's kind code to its owning MainActivity; both are set at construction and never
 * change afterwards.
 */
package launchers;

import com.quatetix.aurora.MainActivity;

/**
 * A permission launcher of the activity; kind tells which request it stands for.
 */
public final class PermissionLauncher {
    public final int kind;
    public final MainActivity activity;

    public PermissionLauncher(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
