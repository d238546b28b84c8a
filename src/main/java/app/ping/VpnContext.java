package app.ping;

import com.quatetix.aurora.MainActivity;

import xray.XrayBridge;

public final class VpnContext {
    public final G2.h_2 clientLazy;
    public M1.j_2 authCallback;
    public final MainActivity activity;

    public VpnContext(MainActivity mainActivity) {
        this.activity = mainActivity;
        // clientLazy wraps ProviderFactory kind 1, which builds the client from the application
        // context.
        this.clientLazy = XrayBridge.P(new ProviderFactory(1, this));
    }
}
