/*
 * Routes named calls from the app into LibXray and returns JSON answers. call dispatches on the
 * method name. pingBatch and measureDelay read config files from disk and time them with
 * LibXray.ping. A shared counter brackets each measurement, so isBusy reports true while any
 * measurement is running on any thread.
 */
package xray;

import java.io.File;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import libXray.LibXray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's calls into the Xray core (libXray): named calls with JSON arguments and answers, the
 * core's running state, and delay measurements. A failed call throws.
 */
public final class XrayBridge {
    // Measurements in progress; the core counts as busy while any runs.
    private static final AtomicInteger busy = new AtomicInteger();

    private XrayBridge() {
    }

    public static JSONObject call(String method, JSONObject args) throws Exception {
        switch (method) {
            case "runXrayFromJson":
                // getString throws JSONException when configJSON is missing, so the call fails
                // instead of starting with no config.
                LibXray.runXrayFromJson(args.getString("configJSON"));
                return new JSONObject().put("success", true);
            case "stopXray":
                LibXray.stopXray();
                return new JSONObject().put("success", true);
            case "pingBatch":
                return pingBatch(args);
            default:
                // Unknown names throw rather than return a failure object, so callers see every
                // unsupported call as an exception.
                throw new IllegalArgumentException("unknown Xray call: " + method);
        }
    }

    // {configs: [{configPath, outboundTag}], timeout (s)} -> {results: [{configPath, outboundTag, success, delay}]}
    private static JSONObject pingBatch(JSONObject args) throws Exception {
        JSONArray configs = args.getJSONArray("configs");
        // The timeout is given in seconds and defaults to 3, which becomes 3000 ms.
        int timeoutMs = args.optInt("timeout", 3) * 1000;
        JSONArray results = new JSONArray();
        // The increment comes before the loop and the decrement sits in finally, so the counter
        // comes back down even when a malformed entry makes getJSONObject or getString throw.
        busy.incrementAndGet();
        try {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject entry = configs.getJSONObject(i);
                String configPath = entry.getString("configPath");
                // A missing tag becomes the empty string.
                String outboundTag = entry.optString("outboundTag", "");
                long delay;
                try {
                    delay = LibXray.ping(FilesKt.readText(new File(configPath), Charsets.UTF_8), outboundTag, timeoutMs);
                } catch (Exception e) {
                    // An unreadable file or a failed ping counts as delay -1, so one bad config
                    // does not abort the rest of the batch.
                    delay = -1;
                }
                // success is derived from delay, so a -1 entry reports false; results keep the
                // input order.
                results.put(new JSONObject().put("configPath", configPath).put("outboundTag", outboundTag).put("success", delay >= 0).put("delay", delay));
            }
        } finally {
            busy.decrementAndGet();
        }
        return new JSONObject().put("success", true).put("results", results);
    }

    public static boolean isXrayRunning() {
        return LibXray.getXrayState();
    }

    public static boolean isBusy() {
        return busy.get() > 0;
    }

    /**
     * Delay in ms through the config at configPath, -1 when it does not work. socksProxyUrl is the
     * local SOCKS inbound the measurement runs through; a malformed one fails the measurement.
     */
    public static long measureDelay(String configPath, String socksProxyUrl) {
        busy.incrementAndGet();
        try {
            URI proxy = new URI(socksProxyUrl);
            if (!"socks5".equals(proxy.getScheme()) || proxy.getPort() <= 0) {
                return -1;
            }
            // The proxy URL is only checked. The ping itself uses an empty outbound tag and a
            // fixed 5000 ms timeout.
            return LibXray.ping(FilesKt.readText(new File(configPath), Charsets.UTF_8), "", 5000);
        } catch (Exception e) {
            // A malformed URI, an unreadable file and a ping error all end here as -1.
            return -1;
        } finally {
            busy.decrementAndGet();
        }
    }
}
