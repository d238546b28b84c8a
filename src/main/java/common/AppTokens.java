/*
 * Looks up a string in the app's manifest meta-data through PackageManager. When nothing can be
 * found it returns null rather than throwing.
 */
package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host app's own tracer token, which a library's reports carry next to the library's token.
 */
public final class AppTokens {
    /** The application meta-data entry holding the host app's token. */
    public static final String HOST_APP_TOKEN_KEY = "tracer.host_app_token";

    private AppTokens() {
    }

    /** The host app's token, or null when the app declares none. */
    public static String hostAppToken(Context context) {
        try {
            // Without GET_META_DATA, info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(HOST_APP_TOKEN_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
