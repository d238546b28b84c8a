/*
 * Static wrapper around PackageManager.getPackageInfo with no flags.
 */
package packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads an installed package's info.
 */
public final class PackageInfoReader {
    private PackageInfoReader() {
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException {
        // Flag 0 requests only the basic info. An unknown name throws NameNotFoundException to the
        // caller.
        return packageManager.getPackageInfo(packageName, 0);
    }
}
