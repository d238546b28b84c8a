/*
 * Keeps one activity reference, fixed at construction, for the installer plug-in to start intents
 * from.
 */
package install;

import android.app.Activity;

/**
 * The installer channel's plug-in: holds the activity that install intents and settings screens
 * start from.
 */
public final class ApkInstaller {
    public final Activity activity;

    public ApkInstaller(Activity activity) {
        this.activity = activity;
    }
}
