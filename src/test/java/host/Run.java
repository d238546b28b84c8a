/*
 * Runs a scripted session against the app under Robolectric. It builds the main activity,
 * subscribes to its vpn_state event channel and prints each event. It then sends each call from
 * the calls property through AndroidHost and prints the reply. Between calls the host is stepped
 * only by send itself or by explicit wait entries, and a final second of stepping lets trailing
 * events appear.
 */
package host;

import com.quatetix.aurora.MainActivity;
import com.quatetix.aurora.ShadowVpnBuilder;
import com.quatetix.aurora.ShadowVpnHost;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start command: Android (Robolectric) hosts the app, the Flutter stand-in plays its screens.
 * Sends each call of -Dcalls ("channel method {json args}", separated by ';'), prints each reply
 * and each vpn_state event; "wait <ms>" lets time pass. -Dconsent=true: the user gave VPN consent before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowVpnHost.class})
public class Run {
    @Test
    public void run() throws Exception {
        // With consent set, prepare reports no Intent, so the builder shadow's establish returns a
        // tunnel.
        if (Boolean.getBoolean("consent")) ShadowVpnService.setPrepareResult(null);
        AndroidHost host = new AndroidHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterEngine().getDartExecutor().listen("com.quatetix.aurora/vpn_state", null, new EventChannel.EventSink() {
            public void success(Object event) { System.out.println("vpn_state event: " + event); }

            public void error(String code, String message, Object details) { System.out.println("vpn_state error: " + code); }

            public void endOfStream() { }
        });
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] parts = call.trim().split("\\s+", 3);
            // Entries with fewer than two words are skipped, which also covers a trailing ';'.
            if (parts.length < 2) continue;
            if (parts[0].equals("wait")) {
                pass(host, Long.parseLong(parts[1]));
                continue;
            }
            // A bare name gets the app's channel prefix, so "vpn start" goes to
            // com.quatetix.aurora/vpn, while a name containing a slash is used as is.
            String channel = parts[0].contains("/") ? parts[0] : "com.quatetix.aurora/" + parts[0];
            // The third part must be a JSON object, and its converted form is what the method
            // receives.
            Object arguments = parts.length > 2 ? toValue(new JSONObject(parts[2])) : null;
            AndroidHost.Reply reply = host.send(activity, channel, parts[1], arguments, 15000);
            System.out.println(parts[0] + " " + parts[1] + " -> " + (reply.done ? reply : "no reply"));
        }
        pass(host, 1000);
    }

    /** Lets ms pass: the host steps once per 10 ms of looper time, and 10 ms of real time go by between steps. */
    private static void pass(AndroidHost host, long ms) {
        // wait 250 gives 25 steps, each idling 10 ms of looper time, plus about 250 ms of real
        // sleep; a remainder under 10 ms is dropped.
        for (long i = 0; i < ms / 10; i++, AndroidHost.sleep(10)) host.step();
    }

    /** JSON as the Flutter codec hands it over: maps, lists, Integer where it fits. */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toValue(((JSONArray) json).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as
        // JSONObject parsed them.
        return json == JSONObject.NULL ? null : json;
    }
}
