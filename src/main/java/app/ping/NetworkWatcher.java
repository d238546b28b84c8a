/*
 * Network callback that keeps the VPN service's underlying network in step with the network it
 * tracks. When a network becomes available or its capabilities change, that one network becomes
 * the only underlying network. When it is lost, the list is cleared.
 */
package app.ping;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import checks.Preconditions;

import com.quatetix.aurora.AuroraVpnService;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final AuroraVpnService service;

    public NetworkWatcher(AuroraVpnService auroraVpnService) {
        this.service = auroraVpnService;
    }

    @Override
    public final void onAvailable(Network network) {
        Preconditions.checkNotNullParameter(network, "network");
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Preconditions.checkNotNullParameter(network, "network");
        Preconditions.checkNotNullParameter(networkCapabilities, "caps");
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onLost(Network network) {
        Preconditions.checkNotNullParameter(network, "network");
        // Passing null lets the system fall back to its default network.
        this.service.setUnderlyingNetworks(null);
    }
}
