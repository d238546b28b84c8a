/*
 * Zero-argument factory whose kind picks what to build from source; it serves as a lazy
 * initializer, as for VpnContext's client. source must have the type its kind casts to, or invoke
 * throws ClassCastException.
 */
package app.ping;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quatetix.aurora.AuroraVpnService;
import com.vk.id.VKID;
import com.vk.id.internal.di.VKIDDeps;
import com.vk.id.network.http.ssl.SSLConfigurator;

import kotlin.jvm.functions.Function0;

import checks.Preconditions;

public final class ProviderFactory implements Function0<Object> {
    public final int kind;
    public final Object source;

    public ProviderFactory(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object recv = this.source;
        switch (kind) {
            case 0:
                AuroraVpnService auroraVpnService = (AuroraVpnService) recv;
                String tag = AuroraVpnService.LOG_TAG;
                // Kind 0 returns the service's ConnectivityManager system service.
                return (ConnectivityManager) auroraVpnService.getSystemService(ConnectivityManager.class);
            case 1:
                // Kind 1 builds its object from the application context, so the object is not
                // given the activity itself.
                Context applicationContext = ((VpnContext) recv).activity.getApplicationContext();
                Preconditions.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                g2.e_2 deps = new g2.e_2(applicationContext);
                return new g2.k_2(deps);
            case 2:
                return VKID.b((VKIDDeps) recv);
            case 3:
                return SSLConfigurator.a((SSLConfigurator) recv);
            default:
                // Any other kind builds a share provider authority. It prefers the activity in
                // field b and falls back to the context in field d; for example, package
                // com.example gives com.example.flutter.share_provider.
                M1.e_2 share = (M1.e_2) recv;
                Context context = (Activity) share.b;
                if (context == null) {
                    context = (Context) share.d;
                }
                return context.getPackageName() + ".flutter.share_provider";
        }
    }
}
