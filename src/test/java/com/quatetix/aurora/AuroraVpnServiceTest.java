/*
 * Runs the VPN service end to end under Robolectric, with shadows for the VPN builder and service
 * host and the real Xray and tunnel libraries. MainActivity's "vpn" channel takes start and stop
 * calls. AndroidHost sends them, steps the main looper and looks up the live service. A loopback
 * ServerSocket stands in for the proxy server named in the Xray config, and a small tunnel YAML is
 * written per test. Service flags and shadow records are static, so setUp and tearDown reset them,
 * which keeps each test from seeing the last one's tunnel, logs or network calls.
 */
package com.quatetix.aurora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;

import app.ping.AppLogger;

import hev.htproxy.TProxyService;

import host.AndroidHost;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.io.FilesKt;

import libXray.LibXray;

import xray.XrayBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowVpnHost.class})
public class AuroraVpnServiceTest {
    private static final String VPN = "com.quatetix.aurora/vpn";
    private final AndroidHost host = new AndroidHost();
    private MainActivity activity;
    private ServerSocket server;
    private String tunnelConfig;

    @Before
    public void setUp() throws Exception {
        // Port 0 with a backlog of 50, bound to loopback, gives the vless outbound a reachable
        // target for the ping test.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        File tunnel = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tunnel.yml");
        FilesKt.writeText(tunnel, "tunnel:\n  mtu: 1500\nsocks5:\n  address: 127.0.0.1\n  port: 10808\n", StandardCharsets.UTF_8);
        tunnelConfig = tunnel.getPath();
        // runningState is static, so it is cleared; the state-query test relies on it starting as
        // null.
        AuroraVpnService.runningState.setValue(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AuroraVpnService service = host.service(AuroraVpnService.class);
        // Stop through the service first, so its own teardown runs while it is still live. The
        // flags and native parts are then forced off in case the service was already gone.
        if (service != null && AuroraVpnService.running.get()) service.stopVpn();
        AuroraVpnService.running.set(false);
        LibXray.stopXray();
        ShadowVpnBuilder.reset();
        ShadowVpnService.reset();
        ShadowVpnHost.clear();
        server.close();
    }

    private String xrayConfig() {
        // A vless outbound tagged "proxy" to the local server, plus a freedom outbound tagged
        // "direct". The ping test selects the "proxy" tag.
        return "{\"outbounds\":[{\"tag\":\"proxy\",\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":"
                + server.getLocalPort() + "}]}},{\"tag\":\"direct\",\"protocol\":\"freedom\"}]}";
    }

    // Builds the argument map the "startVpn" channel method reads. The excluded packages are kept
    // as a list, and an installed one becomes a disallowed application on the builder.
    private Map<String, Object> startArgs(String xrayConfig, boolean killSwitch, String... excluded) {
        Map<String, Object> args = new HashMap<>();
        args.put("xrayConfigJson", xrayConfig);
        args.put("datDir", "/data/dat");
        args.put("tunnelConfigPath", tunnelConfig);
        args.put("serverName", "nl-1");
        args.put("excludedPackages", Arrays.asList(excluded));
        args.put("killSwitch", killSwitch);
        return args;
    }

    private AndroidHost.Reply send(String method, Object args) {
        return host.send(activity, VPN, method, args, 5000);
    }

    // Polls the condition, stepping the main looper between checks so posted callbacks and
    // broadcasts run. It fails with "timed out" once the deadline passes.
    private void await(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.step();
            AndroidHost.sleep(10);
        }
    }

    private AuroraVpnService startVpn(boolean killSwitch, String... excluded) {
        // A null prepare result means consent is already granted, so the start skips the consent
        // screen.
        ShadowVpnService.setPrepareResult(null);
        AndroidHost.Reply reply = send("startVpn", startArgs(xrayConfig(), killSwitch, excluded));
        // The channel reply comes back at once with a null value and no error; the tunnel itself
        // comes up later, on the activity's vpnRunning flag.
        assertTrue(reply.done && reply.value == null && reply.errorCode == null);
        await(5000, () -> activity.vpnRunning);
        return host.service(AuroraVpnService.class);
    }

    private String log() {
        try {
            // Reads the service's log file; an unreadable or missing file reads as empty, so
            // polling on its content simply waits.
            return new String(Files.readAllBytes(AppLogger.logFile.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private Notification notification() {
        // Notification id 1 is the one the service posts and updates.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
    }

    // V3 and P1: with consent the service starts at once; without, after the consent screen.
    @Test
    public void startVpnStartsTheTunnel() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        AuroraVpnService service = startVpn(false, "org.other.app", "org.not.installed");

        // The builder gets the interface address, a default route, and a disallow for the app
        // itself and for each excluded package that is installed. "establish" is called last.
        assertTrue(ShadowVpnBuilder.calls.containsAll(Arrays.asList("addr 100.64.0.1/24", "route 0.0.0.0/0",
                "disallow com.quatetix.aurora", "disallow org.other.app", "establish")));
        // An excluded package that is not installed never reaches the builder.
        assertFalse(ShadowVpnBuilder.calls.toString().contains("org.not.installed"));
        assertTrue(LibXray.getXrayState());
        assertEquals("/data/dat", LibXray.getAssetDir());
        assertTrue(TProxyService.INSTANCE.isRunning());
        assertTrue(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().contains(service.networkCallback));
        assertEquals(R.drawable.ic_vpn, notification().getSmallIcon().getResId());
        // The monitor runs on a daemon thread named "aurora-vpn-monitor", so it cannot keep the
        // process alive.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("aurora-vpn-monitor") && t.isDaemon()));
        service.stopVpn();
        host.step();

        // After reset, prepare hands back a consent intent, so this start waits on the activity
        // result with request code 1001.
        ShadowVpnService.reset();
        AndroidHost.Reply reply = new AndroidHost.Reply();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(VPN, "startVpn", startArgs(xrayConfig(), false), reply);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, consent.requestCode);
        assertFalse(reply.done);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // An OK consent answers the pending reply and clears the parked start arguments.
        assertTrue(reply.done && reply.value == null && reply.errorCode == null && activity.pendingXrayConfig == null);
        await(5000, () -> activity.vpnRunning);
    }

    // V3: a refused consent and lost start extras answer errors; the parked extras are cleared.
    @Test
    public void consentRefusedOrLost() {
        AndroidHost.Reply reply = new AndroidHost.Reply();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(VPN, "startVpn", startArgs(xrayConfig(), true), reply);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("PERMISSION_DENIED", reply.errorCode);
        assertNull(activity.pendingXrayConfig);

        reply = new AndroidHost.Reply();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(VPN, "startVpn", startArgs(xrayConfig(), false), reply);
        consent = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing one parked field before the OK result simulates start extras lost while the
        // consent screen was up.
        activity.pendingDatDir = null;
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals("STATE_LOST", reply.errorCode);
        assertNull(activity.pendingXrayConfig);
        host.step();
        // No service was started for the lost state.
        assertNull(host.service(AuroraVpnService.class));
    }

    // P1: one start at a time; the network request and dialer registration once per service.
    @Test
    public void secondStartDoesNothing() {
        AuroraVpnService service = startVpn(false);
        // A second start with different arguments while one runs must not re-establish or replace
        // the first start's settings. The 300 ms sleep gives a stray second start time to show.
        activity.startVpnService("{}", "/other", tunnelConfig, "de-2", new java.util.ArrayList<>(), true);
        host.step();
        AndroidHost.sleep(300);
        assertEquals(1, ShadowVpnBuilder.calls.stream().filter("establish"::equals).count());
        assertFalse(service.killSwitch);
        assertEquals("nl-1", service.serverAddress);
    }

    // P1: each failure path stops cleanly and logs.
    @Test
    public void failedStartsStopTheService() throws Exception {
        // No consent: establish() gives no tun.
        activity.startVpnService(xrayConfig(), "/data/dat", tunnelConfig, "", new java.util.ArrayList<>(), false);
        // Without the granted consent establish() returns null, and the service logs that and
        // stops itself.
        await(5000, () -> log().contains("establish() returned null") && host.service(AuroraVpnService.class) == null);
        assertFalse(AuroraVpnService.running.get());

        // Xray refuses the config.
        ShadowVpnService.setPrepareResult(null);
        // A config with no outbounds makes Xray fail. The tun descriptor that was already
        // established must be closed.
        activity.startVpnService("{\"outbounds\":[]}", "/data/dat", tunnelConfig, "", new java.util.ArrayList<>(), false);
        await(5000, () -> log().contains("Xray failed to start") && host.service(AuroraVpnService.class) == null);
        assertFalse(AuroraVpnService.running.get());
        assertFalse(ShadowVpnBuilder.lastPipe[0].getFileDescriptor().valid());

        // The tunnel refuses to start.
        activity.startVpnService(xrayConfig(), "/data/dat", tunnelConfig + ".missing", "", new java.util.ArrayList<>(), false);
        await(5000, () -> log().contains("hev-socks5-tunnel refused to start") && host.service(AuroraVpnService.class) == null);
        assertFalse(AuroraVpnService.running.get());
        assertFalse(LibXray.getXrayState());

        // The start thread dies in its head start sleep.
        activity.startVpnService(xrayConfig(), "/data/dat", tunnelConfig, "", new java.util.ArrayList<>(), false);
        // Waiting until Xray runs ensures the interrupt lands in the start thread's later sleep,
        // not before Xray starts.
        await(5000, LibXray::getXrayState);
        Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("aurora-vpn-start")).forEach(Thread::interrupt);
        await(5000, () -> log().contains("start failed") && host.service(AuroraVpnService.class) == null);
        // An interrupted start also stops the service and closes the tun descriptor.
        assertFalse(AuroraVpnService.running.get() || ShadowVpnBuilder.lastPipe[0].getFileDescriptor().valid());
    }

    // V4 and P2: stopVpn tears everything down and stops the service.
    @Test
    public void stopVpnStopsEverything() {
        startVpn(false);
        assertNull(send("stopVpn", null).value);
        await(2000, () -> host.service(AuroraVpnService.class) == null && !activity.vpnRunning);
        assertFalse(AuroraVpnService.running.get());
        assertFalse(LibXray.getXrayState());
        assertFalse(TProxyService.INSTANCE.isRunning());
        assertFalse(ShadowVpnBuilder.lastPipe[0].getFileDescriptor().valid());
    }

    // P3: a state query is answered with the current state, not running before any state.
    @Test
    public void stateQueryIsAnswered() {
        // A created but unstarted service is enough to answer state queries sent as package-scoped
        // broadcasts.
        AuroraVpnService service = Robolectric.buildService(AuroraVpnService.class).create().get();
        service.sendBroadcast(new Intent("com.quatetix.aurora.VPN_STATE_QUERY").setPackage(service.getPackageName()));
        // vpnRunning is set true beforehand, so its flip to false proves the query was answered
        // with a null state as not running.
        activity.vpnRunning = true;
        host.step();
        assertFalse(activity.vpnRunning);
        AuroraVpnService.runningState.setValue(true);
        service.sendBroadcast(new Intent("com.quatetix.aurora.VPN_STATE_QUERY").setPackage(service.getPackageName()));
        host.step();
        assertTrue(activity.vpnRunning);
    }

    // P4: without the kill switch an unexpected Xray stop stops the service.
    @Test
    public void xrayDeathStopsServiceWithoutKillSwitch() {
        startVpn(false);
        // Stopping Xray from outside simulates the core dying; the monitor notices and, without
        // the kill switch, stops the service and the tunnel.
        LibXray.stopXray();
        await(3000, () -> host.service(AuroraVpnService.class) == null && !activity.vpnRunning);
        assertFalse(AuroraVpnService.running.get());
        assertFalse(TProxyService.INSTANCE.isRunning());
    }

    // P4: the monitor caps big logs once a minute; with the kill switch an Xray stop blocks traffic.
    @Test
    public void monitorCapsLogsAndKillSwitchBlocks() throws Exception {
        File logs = new File(activity.getFilesDir(), "logs");
        logs.mkdirs();
        // 1048677 bytes is over the 1048576-byte limit. The monitor keeps the last 524288 bytes,
        // so the 'T' placed 524288 bytes from the end becomes the first byte.
        byte[] big = new byte[1048577 + 100];
        Arrays.fill(big, (byte) 'a');
        big[big.length - 524288] = 'T';
        Files.write(new File(logs, "xray.log").toPath(), big);
        // A file of exactly 1048576 bytes is not over the limit and stays untouched.
        Files.write(new File(logs, "tunnel.log").toPath(), new byte[1048576]);
        AuroraVpnService service = startVpn(true);

        // 70 seconds covers the monitor's once-a-minute pass.
        await(70000, () -> new File(logs, "xray.log").length() == 524288);
        assertEquals('T', Files.readAllBytes(new File(logs, "xray.log").toPath())[0]);
        assertEquals(1048576, new File(logs, "tunnel.log").length());

        LibXray.stopXray();
        // With the kill switch the service stays up and blocked, and the tunnel is stopped. The
        // activity is told the VPN is not running, and the notification says traffic is blocked.
        await(3000, () -> service.blocked && !activity.vpnRunning);
        assertFalse(AuroraVpnService.tunnelRunning.get());
        assertFalse(TProxyService.INSTANCE.isRunning());
        assertTrue(host.service(AuroraVpnService.class) == service);
        assertEquals("Kill switch: traffic blocked", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    // P6: timestamped lines; a log over 512 KiB keeps a marker and its last 262144 characters.
    @Test
    public void serviceLogIsTimestampedAndCapped() throws Exception {
        Robolectric.buildService(AuroraVpnService.class).create();
        File file = AppLogger.logFile;
        file.delete();
        AppLogger.instance.logError("boom");
        // Each line is a millisecond timestamp, the tag in brackets, the level and the message.
        assertTrue(log().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[AuroraVpnService\\] ERROR: boom\n"));

        // 524289 characters is one over the 512 KiB limit. The next write keeps a 12-character
        // marker and then the last 262144 characters, starting with the 'K' placed there.
        char[] old = new char[524289];
        Arrays.fill(old, 'x');
        old[old.length - 262144] = 'K';
        FilesKt.writeText(file, new String(old), StandardCharsets.UTF_8);
        AppLogger.instance.logInfo("next");
        String text = log();
        assertTrue(text.startsWith("\u2026[\u043e\u0431\u0440\u0435\u0437\u0430\u043d\u043e]\nK"));
        // The new line starts after 12 + 262144 kept characters with a 23-character timestamp, so
        // the tag's index minus 23 must equal 262156.
        assertEquals(262144 + 12, text.indexOf(" [AuroraVpnService] next\n") - 23);
    }

    // P5: the underlying network follows the latest network reported, none once it is lost.
    @Test
    public void underlyingNetworkFollowsTheLatest() {
        startVpn(false);
        Network wifi = ShadowNetwork.newInstance(100);
        Network cell = ShadowNetwork.newInstance(101);
        // Each registered callback is driven in turn: an available network becomes the only
        // underlying network, a capabilities change switches to that network, and losing it clears
        // the underlying networks to null.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            assertArrayEquals(new Network[]{wifi}, ShadowVpnHost.underlying);
            callback.onCapabilitiesChanged(cell, new android.net.NetworkCapabilities());
            assertArrayEquals(new Network[]{cell}, ShadowVpnHost.underlying);
            callback.onLost(cell);
            assertNull(ShadowVpnHost.underlying);
        }
    }

    // P7: while the VPN runs, the core's sockets are protected by the VPN service.
    @Test
    public void coreSocketsAreProtected() throws Exception {
        startVpn(false);
        File config = new File(activity.getCacheDir(), "ping.json");
        FilesKt.writeText(config, xrayConfig(), StandardCharsets.UTF_8);
        JSONObject args = new JSONObject().put("configs", new JSONArray().put(new JSONObject().put("configPath", config.getPath()).put("outboundTag", "proxy")));
        // The ping runs through the Xray core while the VPN is up. It must succeed with a
        // non-negative delay, and its one socket must be passed to protect on the VPN service, as
        // recorded by the host shadow.
        JSONObject result = XrayBridge.call("pingBatch", args).getJSONArray("results").getJSONObject(0);
        assertTrue(result.getBoolean("success") && result.getLong("delay") >= 0);
        assertEquals(1, ShadowVpnHost.protectedFds.size());
    }
}
