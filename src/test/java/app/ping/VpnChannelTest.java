/*
 * Robolectric tests that drive MainActivity's VPN method channel through AndroidHost and check
 * each reply against system state set up with shadows. Every test starts from a fresh activity
 * built in start, and send returns the whole Reply, so tests can check its value, error code or
 * flags. The cases cover device identity, the app list, state broadcasts and their event sink,
 * teardown, battery and notification permission replies, server pinging, and the ping session
 * service.
 */
package app.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.quatetix.aurora.MainActivity;
import com.quatetix.aurora.PingVpnService;

import host.AndroidHost;

import io.flutter.plugin.common.EventChannel;

import kotlinx.coroutines.CoroutineScopeKt;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VpnChannelTest {
    /**
     * The method channel name every send targets.
     */
    private static final String VPN = "com.quatetix.aurora/vpn";
    private final AndroidHost host = new AndroidHost();
    private MainActivity activity;

    @Before
    public void start() {
        // setup moves the activity through create and resume, so its Flutter engine and its state
        // receiver exist before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AndroidHost.Reply send(String method, Object arguments) {
        // The last argument is passed to host.send unchanged and bounds how long a reply is
        // awaited.
        return host.send(activity, VPN, method, arguments, 5000);
    }

    @Test
    public void deviceInfoNamesTheDevice() {
        // The Android ID is fixed first, because hwid is derived from it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Big Co");
        ShadowBuild.setModel("X 1,2");
        Map<?, ?> info = (Map<?, ?>) send("getDeviceInfo", null).value;
        // hwid must be the name-based UUID of the ID's UTF-8 bytes, so the same ID always maps to
        // the same hwid.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8)).toString(), info.get("hwid"));
        assertEquals("Android", info.get("platform"));
        assertEquals(Build.VERSION.RELEASE, info.get("osVersion"));
        // Expected model: "Big Co" and "X 1,2" give Big_Co_X_12_ followed by the first ABI, so
        // spaces become underscores and the comma is dropped.
        assertEquals("Big_Co_X_12_" + Build.SUPPORTED_ABIS[0], info.get("model"));
        assertEquals("1.1.0", info.get("appVersion"));
    }

    @Test
    public void deviceInfoFallsBackWithoutIdOrAbi() {
        // A null ID must fall back to hashing the text "unknown", and an empty ABI list must fall
        // back to arm64-v8a.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[0]);
        Map<?, ?> info = (Map<?, ?>) send("getDeviceInfo", null).value;
        assertEquals(UUID.nameUUIDFromBytes("unknown".getBytes(StandardCharsets.UTF_8)).toString(), info.get("hwid"));
        assertTrue(((String) info.get("model")).endsWith("_arm64-v8a"));
    }

    @Test
    public void installedAppsAreUserAppsSortedByLabel() {
        // Packages are installed out of label order, and one is flagged as a system app.
        install("org.zed", "zed", 0);
        install("org.alpha", "Alpha", 0);
        install("org.system", "System", ApplicationInfo.FLAG_SYSTEM);
        List<?> apps = (List<?>) send("getInstalledApps", null).value;
        List<Object> packages = new ArrayList<>();
        for (Object app : apps) packages.add(((Map<?, ?>) app).get("packageName"));
        // Only the two user apps come back, ordered by label (Alpha before zed), and the
        // system-flagged package is left out.
        assertEquals(Arrays.asList("org.alpha", "org.zed"), packages);
        assertEquals("Alpha", ((Map<?, ?>) apps.get(0)).get("label"));
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // nonLocalizedLabel gives the label the package manager returns without loading resources.
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with the shadow package manager so the app list can see it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void stateBroadcastsReachTheEventSinkAndIsRunning() {
        List<Object> events = new ArrayList<>();
        // Listens on the vpn_state event channel from the Java side, so every event reaching the
        // sink is recorded.
        activity.getFlutterEngine().getDartExecutor().listen("com.quatetix.aurora/vpn_state", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
        // The broadcast is addressed to this app's package and carries running=true.
        activity.sendBroadcast(new Intent("com.quatetix.aurora.VPN_STATE").putExtra("running", true).setPackage(activity.getPackageName()));
        // host.step is called so the broadcast is handled before the assertions run.
        host.step();
        assertEquals(Arrays.<Object>asList(true), events);
        assertTrue(activity.vpnRunning);
        // No service answers the query: after 300 ms the cached flag is the reply.
        assertEquals(true, send("isRunning", null).value);
        // After cancel, the sink must get no more events, yet the receiver still updates
        // vpnRunning. A broadcast without the running extra reads as false.
        activity.getFlutterEngine().getDartExecutor().cancel("com.quatetix.aurora/vpn_state", null);
        activity.sendBroadcast(new Intent("com.quatetix.aurora.VPN_STATE").setPackage(activity.getPackageName()));
        host.step();
        assertEquals(1, events.size());
        assertFalse(activity.vpnRunning);
    }

    @Test
    public void destroyUnregistersTheReceiverAndCancelsTheScope() {
        // A second activity is built so that destroying it leaves the one from start untouched.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = controller.get();
        // Exactly one registration of its own state receiver exists before teardown.
        assertEquals(1, receivers(second));
        // The sign-in pigeon handler is registered on this engine before destroy.
        assertTrue(second.getFlutterEngine().getDartExecutor().getMessageHandler("dev.flutter.pigeon.google_sign_in_android.GoogleSignInApi") != null);
        controller.destroy();
        assertEquals(0, receivers(second));
        // Destroy must also cancel the activity's coroutine scope.
        assertFalse(CoroutineScopeKt.isActive(second.activityScope));
    }

    private static long receivers(MainActivity owner) {
        // Counts registered receivers whose receiver object is this activity's own, compared by
        // identity.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver == owner.getVpnStateReceiver()).count();
    }

    @Test
    public void batteryAndNotificationRepliesFollowTheSystem() {
        PowerManager power = activity.getSystemService(PowerManager.class);
        // Marks the app as exempt from battery optimizations, so the query must return true.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, send("isIgnoringBatteryOptimizations", null).value);
        // The request answers true and opens the system screen, with a package URI that names this
        // app.
        assertEquals(true, send("requestIgnoreBatteryOptimizations", null).value);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());

        // Without POST_NOTIFICATIONS the request answers false and asks for the permission with
        // request code 1002; once granted, it answers true.
        assertEquals(false, send("requestNotificationPermission", null).value);
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals(true, send("requestNotificationPermission", null).value);
    }

    private static String config(int port) {
        // A minimal config with one outbound tagged proxy that points at the loopback address on
        // the given port.
        return "{\"outbounds\":[{\"tag\":\"proxy\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + port + "}]}}]}";
    }

    private Object ping(List<String> configs, List<String> tags) {
        Map<String, Object> args = new HashMap<>();
        args.put("configs", configs);
        // datDir is the cache directory; the check at the end confirms that no aurora_ping files
        // are left there.
        args.put("datDir", activity.getCacheDir().getPath());
        args.put("tags", tags);
        return send("pingServer", args).value;
    }

    @Test
    public void pingServerGivesTheLowestWorkingDelay() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening, which serves as the dead server.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = gone.getLocalPort();
        }
        // This socket stays open but never accepts; its backlog of 50 still lets connections
        // complete, so this config can answer.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            List<String> configs = Arrays.asList(config(closed), config(server.getLocalPort()));
            // The tags are paired one to one with the configs, so both configs are measured in one
            // batch.
            int batch = (Integer) ping(configs, Arrays.asList("proxy", "proxy"));
            // The reply is the lowest working delay, so the dead first config must not turn the
            // answer into -1.
            assertTrue(batch >= 0 && batch < 10000);
            // No tags to pair with the configs: each config in turn through the local SOCKS port.
            int fallback = (Integer) ping(configs, null);
            assertTrue(fallback >= 0 && fallback < 10000);
        }
        // When every config is dead, the reply is -1 both with and without tags.
        assertEquals(-1, ping(Arrays.asList(config(closed)), null));
        assertEquals(-1, ping(Arrays.asList(config(closed)), Arrays.asList("proxy")));
        // Temporary ping files must be gone from the cache directory after every call.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("aurora_ping")).length);
        // Missing configs give the ARG error code.
        assertEquals("ARG", send("pingServer", new HashMap<>()).errorCode);
        // Configs without datDir also give ARG, whereas the earlier calls with datDir and null
        // tags were accepted.
        assertEquals("ARG", send("pingServer", Collections.singletonMap("configs", configs(closed))).errorCode);
    }

    private static List<String> configs(int port) {
        return Arrays.asList(config(port));
    }

    @Test
    public void pingSessionRunsPingVpnService() {
        // The start reply is complete with a null value, and the service instance already exists
        // right after it.
        AndroidHost.Reply started = send("startPingSession", null);
        assertTrue(started.done && started.value == null);
        assertNotNull(PingVpnService.instance);
        // Stop replies null and clears the service instance.
        assertNull(send("stopPingSession", null).value);
        assertNull(PingVpnService.instance);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        // An unknown method name yields a not-implemented reply rather than an error.
        assertTrue(send("reboot", null).notImplemented);
    }
}
