/*
 * Holds the activity, a pending method-channel result in authCallback, and a client created on
 * first access by ProviderFactory kind 1.
 */
package app.ping;

import com.quatetix.aurora.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class VpnContext {
    public final Lazy clientLazy;
    public MethodChannel.Result authCallback;
    public final MainActivity activity;

    public VpnContext(MainActivity mainActivity) {
        this.activity = mainActivity;
        // Kotlin's default lazy mode is synchronized, so the client is built once, on the first
        // getValue.
        this.clientLazy = LazyKt.lazy(new ProviderFactory(1, this));
    }
}
