/*
 * Replaces VpnService.Builder's address, route, DNS, exclusion and establish calls in Robolectric
 * tests. Each accepted call is logged as a text line in calls, and establish hands out one end of
 * a real pipe as the tunnel. Tests read calls and lastPipe after driving the service and call
 * reset between runs so neither leaks into the next.
 */
package com.quatetix.aurora;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Android's VpnService.Builder where Robolectric's fails: string addresses, routes and DNS; no
 * exclusion of a package not installed; a tun (a pipe's end) from establish(), null without VPN
 * consent.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The pipe from the latest successful establish: element 0 goes to the service as its tunnel,
     * element 1 stays here for the test's side.
     */
    public static volatile ParcelFileDescriptor[] lastPipe;

    @RealObject
    private VpnService.Builder self;

    public static void reset() throws IOException {
        calls.clear();
        if (lastPipe != null) {
            // Only the kept end is closed here; the end returned by establish belongs to the
            // caller.
            lastPipe[1].close();
        }
        lastPipe = null;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        calls.add("addr " + address + "/" + prefixLength);
        return self;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        calls.add("route " + address + "/" + prefixLength);
        return self;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        calls.add("dns " + address);
        return self;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for a package that isn't installed, so no disallow line is
        // logged for it.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        calls.add("disallow " + packageName);
        return self;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // prepare returns an Intent while consent is missing; in that case no pipe is made and
        // nothing is logged.
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        lastPipe = ParcelFileDescriptor.createPipe();
        calls.add("establish");
        return lastPipe[0];
    }
}
