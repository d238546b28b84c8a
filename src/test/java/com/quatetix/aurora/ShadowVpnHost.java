/*
 * Stands in for the platform side of VpnService, recording the networks the service declares as
 * underlying and every descriptor it asks to protect, and reporting success for both.
 */
package com.quatetix.aurora;

import android.net.Network;
import android.net.VpnService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** The system's side of VpnService that Robolectric leaves undone: underlying networks, protect. */
@Implements(VpnService.class)
public class ShadowVpnHost extends ShadowVpnService {
    public static volatile Network[] underlying;
    /**
     * Kept in call order with duplicates included; clear empties it and drops the networks between
     * runs.
     */
    public static final List<Integer> protectedFds = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean setUnderlyingNetworks(Network[] networks) {
        underlying = networks;
        return true;
    }

    @Implementation
    protected boolean protect(int fd) {
        protectedFds.add(fd);
        return true;
    }

    public static void clear() {
        underlying = null;
        protectedFds.clear();
    }
}
