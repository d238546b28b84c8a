/*
 * Looks up the app's own package info in the constructor and keeps its version name and a long
 * version code; nothing is read later.
 */
package setup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import packages.PackageInfoReader;

/**
 * The app's version as the uploads describe it, read once from the package manager.
 */
public final class TracerConfig {
    public final String versionName;
    public final long versionCode;

    public TracerConfig(Context context) {
        PackageInfo info;
        try {
            info = PackageInfoReader.getPackageInfo(context.getPackageManager(), context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package becomes an unchecked IllegalStateException,
            // which carries the original exception as its cause.
            throw new IllegalStateException("The app's own package is not installed", e);
        }
        this.versionName = info.versionName;
        // From API 28 onwards the long version code, which includes the major part, is used;
        // earlier releases only have the int versionCode field.
        this.versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }
}
