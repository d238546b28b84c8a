/*
 * The instance is published in onCreate and withdrawn in onDestroy, so other code can find the
 * live service.
 */
package com.quatetix.aurora;

import android.net.VpnService;

/**
 * A VpnService kept up during a ping session only so the Xray core's sockets can be protected
 * (SocketProtector). It builds no tun. instance is set while the service exists.
 */
public final class PingVpnService extends VpnService {
    public static volatile PingVpnService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // The instance is cleared only while it still points here, so an older instance's late
        // destroy cannot wipe out a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
