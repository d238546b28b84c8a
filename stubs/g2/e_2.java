// Stand-in for the Yandex auth SDK's YandexAuthOptions (the SDK can't be had here; R8 name g2.e_2):
// the client id (a), logging flag (b) and OAuth host (c). The one-argument constructor reads the
// client id and host from the app's meta-data, as the SDK does.
package g2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.Serializable;

public final class e_2 implements Serializable {
    public final String a;
    public final boolean b;
    public final String c;

    public e_2(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // No meta-data: the client id stays unset.
        }
        this.a = metaData != null ? metaData.getString("com.yandex.auth.CLIENT_ID") : null;
        this.b = false;
        String host = metaData != null ? metaData.getString("com.yandex.auth.OAUTH_HOST") : null;
        this.c = host != null ? host : "oauth.yandex.ru";
    }

    public e_2(String clientId, String oauthHost, boolean loggingEnabled) {
        this.a = clientId;
        this.b = loggingEnabled;
        this.c = oauthHost;
    }
}
