// Stand-in for the Xray core's gomobile binding libXray (the native core can't be had here). It keeps
// what the app sees of the core: the registered dialer controller, the asset (dat) directory, a
// config that is run (parsed and checked for outbounds; no traffic is proxied), stopping, and
// whether it runs. Pings do real work on real input: the server address and port that the
// config's outbound names are read, a TCP connection is made to it (the socket offered to the
// dialer controller first, as the core does) and the connect time is returned in milliseconds.
package libXray;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LibXray {
    private static volatile DialerController dialerController;
    private static volatile String assetDir;
    private static volatile JSONObject runningConfig;

    private LibXray() {
    }

    public static void registerDialerController(DialerController controller) {
        dialerController = controller;
    }

    /** Sets the directory holding geoip.dat / geosite.dat. */
    public static void initEnv(String datDir) {
        assetDir = datDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }

    /** Runs a config; throws when the config is no JSON object or names no outbound. */
    public static synchronized void runXrayFromJson(String configJson) throws JSONException {
        if (runningConfig != null) {
            throw new IllegalStateException("Xray is already running");
        }
        JSONObject config = new JSONObject(configJson);
        JSONArray outbounds = config.optJSONArray("outbounds");
        if (outbounds == null || outbounds.length() == 0) {
            throw new JSONException("config has no outbounds");
        }
        runningConfig = config;
    }

    public static synchronized void stopXray() {
        runningConfig = null;
    }

    public static boolean getXrayState() {
        return runningConfig != null;
    }

    /**
     * Times a TCP connect to the server of the outbound tagged outboundTag (the first outbound
     * naming a server when the tag is null or empty). -1 when the config names no server or the
     * connect fails within timeoutMs.
     */
    public static long ping(String configJson, String outboundTag, int timeoutMs) {
        InetSocketAddress server;
        try {
            server = serverOf(new JSONObject(configJson), outboundTag);
        } catch (JSONException e) {
            return -1;
        }
        if (server == null) {
            return -1;
        }
        try (SocketChannel channel = SocketChannel.open()) {
            DialerController controller = dialerController;
            int fd = fdOf(channel);
            if (controller != null && fd >= 0) {
                // The core goes on with the dial whatever protect answers.
                controller.protectFd(fd);
            }
            long start = System.nanoTime();
            channel.socket().connect(new InetSocketAddress(server.getHostString(), server.getPort()), timeoutMs);
            return (System.nanoTime() - start) / 1_000_000L;
        } catch (Exception e) {
            return -1;
        }
    }

    private static InetSocketAddress serverOf(JSONObject config, String outboundTag) {
        JSONArray outbounds = config.optJSONArray("outbounds");
        if (outbounds == null) {
            return null;
        }
        boolean anyTag = outboundTag == null || outboundTag.isEmpty();
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.optJSONObject(i);
            if (outbound == null || (!anyTag && !outboundTag.equals(outbound.optString("tag")))) {
                continue;
            }
            InetSocketAddress server = serverOf(outbound.optJSONObject("settings"));
            if (server != null || !anyTag) {
                return server;
            }
        }
        return null;
    }

    // vless/vmess: settings.vnext[0]; trojan/shadowsocks/socks/http: settings.servers[0].
    private static InetSocketAddress serverOf(JSONObject settings) {
        if (settings == null) {
            return null;
        }
        JSONArray list = settings.optJSONArray("vnext");
        if (list == null) {
            list = settings.optJSONArray("servers");
        }
        JSONObject server = list != null ? list.optJSONObject(0) : null;
        if (server == null) {
            return null;
        }
        String address = server.optString("address", "");
        int port = server.optInt("port", -1);
        if (address.isEmpty() || port <= 0 || port > 65535) {
            return null;
        }
        return InetSocketAddress.createUnresolved(address, port);
    }

    // The socket's descriptor number, -1 where the runtime keeps it out of reach.
    private static int fdOf(SocketChannel channel) {
        try {
            Method getFdVal = channel.getClass().getMethod("getFDVal");
            getFdVal.setAccessible(true);
            return (Integer) getFdVal.invoke(channel);
        } catch (Throwable e) {
            return -1;
        }
    }
}
