package app.ping;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.quatetix.aurora.AuroraVpnService;

/**
 * Keeps the VPN's underlying network equal to the latest network reported as available or changed.
 */
public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final AuroraVpnService service;

    public NetworkWatcher(AuroraVpnService auroraVpnService) {
        this.service = auroraVpnService;
    }

    @Override
    public final void onAvailable(Network network) {
        T2.i.e(network, "network");
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        T2.i.e(network, "network");
        T2.i.e(networkCapabilities, "caps");
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onLost(Network network) {
        T2.i.e(network, "network");
        // Null lets the system fall back to its default network.
        this.service.setUnderlyingNetworks(null);
    }
}
