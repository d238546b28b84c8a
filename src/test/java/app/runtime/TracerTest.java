/*
 * Exercises the tracer against a real loopback HTTP server that records every request, so tests
 * can check what would go over the wire. Each test builds a TracerState pointing at that server,
 * wraps it in a Tracer or TracerWorker, triggers a log, report or sample dispatch, then inspects
 * the recorded requests and the drop store. Multipart bodies are split back into named parts, and
 * gzip parts are inflated for content checks. The server, its captured requests and the response
 * status are per-test state, and they are reset by the Before and After methods.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import drops.DropEvent;
import drops.Loaded;
import drops.Sending;
import drops.ServiceHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import perf.TraceSample;
import perf.TracerWorker;

import setup.TracerState;

@RunWith(RobolectricTestRunner.class)
public class TracerTest {
    private static final String CRASH = "/api/crash/upload?crashToken=lib-token";

    /**
     * Guarded by its own monitor because the server handler appends from the server's thread while
     * the test thread reads.
     */
    private final List<String[]> requests = new ArrayList<>(); // uri, content type, body (ISO-8859-1)
    /**
     * Volatile so a change made on the test thread is seen by the handler thread that sends the
     * answer.
     */
    private volatile int status = 200;
    private HttpServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and state() reads it back, so parallel runs do not
        // collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (requests) {
                requests.add(new String[] {exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.ISO_8859_1)});
            }
            // The declared length of 2 must match the two bytes of "{}" written next, or the
            // exchange would not be a complete response.
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private TracerState state(String libToken, preferences.TracerSettings remote) {
        // Runnable::run is passed as the executor, so the state's work runs on the calling thread
        // and each report has finished before the assertions that follow it.
        return new TracerState(app, "http://127.0.0.1:" + server.getAddress().getPort(), libToken, remote, Runnable::run);
    }

    private Tracer tracer(TracerState state) {
        TracerSettings settings = new TracerSettings();
        settings.enabled = true;
        Tracer tracer = new Tracer(state, settings);
        tracer.nonFatalLimiter.permits.set(Integer.MAX_VALUE); // limiters are shared by the whole process
        return tracer;
    }

    /**
     * Rebuilds the parts of a multipart body keyed by their Content-Disposition name, in order.
     * Splitting on "--" plus the boundary leaves an empty preamble at index 0 and the closing
     * "--\r\n" last, so only the chunks in between are parts. Each part chunk is CRLF, headers, a
     * blank line, the body, then CRLF, which is why the body skips 4 characters after the header
     * end and drops its last 2.
     */
    private static Map<String, String[]> parts(String[] request) {
        // The 9 skips the text "boundary=" itself, which assumes the boundary is the last
        // parameter of the Content-Type.
        String boundary = request[1].substring(request[1].indexOf("boundary=") + 9);
        Map<String, String[]> parts = new LinkedHashMap<>();
        String[] chunks = request[2].split("--" + boundary);
        assertEquals("--\r\n", chunks[chunks.length - 1]);
        for (int i = 1; i < chunks.length - 1; i++) {
            String chunk = chunks[i];
            int split = chunk.indexOf("\r\n\r\n");
            String head = chunk.substring(0, split);
            String name = head.replaceAll("(?s)[^;]*; name=\"([^\"]*)\".*", "$1");
            parts.put(name, new String[] {head, chunk.substring(split + 4, chunk.length() - 2)});
        }
        return parts;
    }

    private static String gunzip(String latin1) throws IOException {
        // The body was captured as ISO-8859-1, which maps each byte to one char, so turning it
        // back with the same charset restores the exact gzip bytes.
        byte[] bytes = latin1.getBytes(StandardCharsets.ISO_8859_1);
        return new String(new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static ServiceHolder store(TracerState state) {
        return state.dropStore.value.getValue();
    }

    @Test
    public void logKeepsNewestEntriesWithinBudget() {
        Tracer tracer = tracer(state("lib-token", new preferences.TracerSettings(false)));
        char[] big = new char[32700];
        Arrays.fill(big, 'x');
        tracer.log("first");
        tracer.log(new String(big));
        tracer.log(new String(big));
        assertEquals(3, tracer.logBuffer.entries.size());
        // Each entry is charged its length plus 36. "first" costs 41, each 32700-character line
        // costs 32736, and "last" costs 40. That gives 65553 against a 65536 budget, so the oldest
        // entry is evicted, leaving 65512.
        tracer.log("last"); // 41 + 2 * 32736 + 40 > 65536: "first" goes
        assertEquals(3, tracer.logBuffer.entries.size());
        assertEquals(2 * 32736 + 40, tracer.logBuffer.totalLength);
        assertEquals("last", ((NamedTimestamp) tracer.logBuffer.entries.peekLast()).name);

        // The 70000-character line is charged 65500 + 36 = 65536, the whole budget, so every older
        // entry has to go.
        tracer.log(new String(new char[70000])); // cut to 65500, charged 65536: alone in the buffer
        assertEquals(1, tracer.logBuffer.entries.size());
        assertEquals(65536, tracer.logBuffer.totalLength);

        // Setting disabled on the tracer stops log() from adding entries.
        tracer.disabled = true;
        tracer.log("ignored");
        assertEquals(1, tracer.logBuffer.entries.size());
    }

    @Test
    public void nonFatalReportPostsMultipart() throws Exception {
        TracerState state = state("lib-token", new preferences.TracerSettings(false));
        state.tags.values.put("env", "prod");
        Tracer tracer = tracer(state);
        tracer.log("hello");
        // The cause chain is checked below: the gzipped stack trace must hold the top exception
        // and a "Caused by" line for the IOException.
        Tracer.reportNonFatal(tracer, new IllegalStateException("boom", new IOException("disk")));

        assertEquals(1, requests.size());
        assertEquals(CRASH, requests.get(0)[0]);
        Map<String, String[]> parts = parts(requests.get(0));
        // The order of parts is fixed; no "drops" part appears because the store holds no drop
        // events yet.
        assertEquals(Arrays.asList("type", "format", "severity", "stackTrace", "uploadBean", "logs"), new ArrayList<>(parts.keySet()));
        assertEquals("NON_FATAL", parts.get("type")[1]);
        assertEquals("JVM_STACKTRACE", parts.get("format")[1]);
        assertTrue(parts.get("stackTrace")[0].contains("filename=\"stack.gzip\""));
        String stack = gunzip(parts.get("stackTrace")[1]);
        assertTrue(stack.startsWith("java.lang.IllegalStateException: boom\n\tat app.runtime.TracerTest."));
        assertTrue(stack.contains("\nCaused by: java.io.IOException: disk\n"));
        JSONObject bean = new JSONObject(parts.get("uploadBean")[1]);
        assertEquals(app.getPackageName(), bean.getString("packageName"));
        assertEquals("env=prod", bean.getJSONArray("tags").getString(0));
        // The log part is one line per entry: an index, an ISO-8601 timestamp with offset, a bar,
        // and the message.
        assertTrue(gunzip(parts.get("logs")[1]).matches("#0 \\d{4}-\\d\\d-\\d\\dT[\\d:.]+[+-]\\d\\d:\\d\\d \\| hello\n"));
        // After a successful upload the store has settled into Loaded.
        assertTrue(store(state).state instanceof Loaded);
    }

    @Test
    public void reportsPastThePermitsBecomeOneDropEvent() throws Exception {
        TracerState state = state("lib-token", new preferences.TracerSettings(false));
        Tracer tracer = tracer(state);
        // One permit: the first report uses it, and the second is turned into a drop event instead
        // of a request.
        tracer.nonFatalLimiter.permits.set(1);
        Tracer.reportNonFatal(tracer, new RuntimeException("sent"));
        Tracer.reportNonFatal(tracer, new RuntimeException("dropped"));

        assertEquals(1, requests.size());
        assertEquals(0, tracer.nonFatalLimiter.permits.get());
        // The drop counter reads 0 after the second report, and the drop appears in the store as
        // one DropEvent with count 1.
        assertEquals(0, tracer.droppedCount.get());
        DropEvent drop = (DropEvent) ((Loaded) store(state).state).items.get(0);
        assertEquals("non_fatal/max_non_fatals_per_session_reached/1", drop.event + "/" + drop.reason + "/" + drop.count);
    }

    @Test
    public void dropsGoOutWithTheNextReportAndComeBackWhenItFails() throws Exception {
        TracerState state = state("lib-token", new preferences.TracerSettings(false));
        Tracer tracer = tracer(state);
        ServiceHolder store = store(state);
        // Seeds the store with a pending drop event so the next report carries a "drops" part.
        store.report(Arrays.asList(new DropEvent("non_fatal", "max_non_fatals_per_session_reached", 2)));

        status = 500; // restored on a non-200 answer
        Tracer.reportNonFatal(tracer, new RuntimeException("a"));
        // The drops are sent even though the server will answer 500.
        String drops = parts(requests.get(0)).get("drops")[1];
        assertEquals("non_fatal", new JSONArray(drops).getJSONObject(0).getString("event"));
        assertEquals(1, ((Loaded) store.state).items.size());
        assertTrue(store.file.exists());
        assertFalse(store.sendingFile.exists());

        server.stop(0); // restored on a failed connection
        Tracer.reportNonFatal(tracer, new RuntimeException("b"));
        assertEquals(1, ((Loaded) store.state).items.size());
        // Restarting gives a new port, so a new state and tracer are needed. The new store finds
        // the drops by reading the file the old store left.
        startServer();
        state = state("lib-token", new preferences.TracerSettings(false));
        tracer = tracer(state);

        status = 200; // a fresh store reads the file; drops move to Sending and the file is renamed
        Tracer.reportNonFatal(tracer, new RuntimeException("c"));
        assertEquals(drops, parts(requests.get(1)).get("drops")[1]);
        assertTrue(store(state).state instanceof Sending);
        // The first store's file handles are checked because both stores use the same paths, so
        // the rename shows on disk.
        assertFalse(store.file.exists());
        assertTrue(store.sendingFile.exists());

        Tracer.reportNonFatal(tracer, new RuntimeException("d")); // drops in flight are not sent again
        assertFalse(parts(requests.get(2)).containsKey("drops"));
    }

    @Test
    public void reportIsNotSentWhenTheTracerMayNotSend() {
        // A null library token means nothing is sent, but the tracer is not marked disabled.
        Tracer noToken = tracer(state(null, new preferences.TracerSettings(false)));
        Tracer.reportNonFatal(noToken, new RuntimeException());
        assertFalse(noToken.disabled);

        Tracer limited = tracer(state("lib-token", new preferences.TracerSettings(false)));
        // Limiting the "CRASH_REPORT" feature blocks the upload.
        limited.featureLimits.limited.add("CRASH_REPORT");
        Tracer.reportNonFatal(limited, new RuntimeException());

        Tracer off = tracer(state("lib-token", new preferences.TracerSettings(false)));
        off.settings.enabled = false;
        Tracer.reportNonFatal(off, new RuntimeException());

        // A remote setting of true disables both the tracer and its config, and none of the four
        // tracers sent a request.
        Tracer disabled = tracer(state("lib-token", new preferences.TracerSettings(true)));
        Tracer.reportNonFatal(disabled, new RuntimeException());
        assertTrue(disabled.disabled);
        assertTrue(disabled.config.disabled);
        assertEquals(0, requests.size());
    }

    @Test
    public void samplesAreUploadedOnePostPerTag() throws Exception {
        // Attributes of several Java types check how each is written into the JSON sample.
        TracerWorker worker = new TracerWorker(state("lib-token", new preferences.TracerSettings(false)));
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("s", "text");
        attributes.put("b", true);
        attributes.put("l", 5L);
        attributes.put("d", 1.5);
        attributes.put("i", 7);
        attributes.put("o", Arrays.asList(1, 2));
        worker.sampleQueue.add(new TraceSample("screen", 10L, "open", 120L, "ms", attributes));
        worker.sampleQueue.add(new TraceSample("net", 11L, "get", 30L, "ms", new HashMap<>()));
        worker.sampleQueue.add(new TraceSample("screen", 12L, "close", 40L, "ms", new HashMap<>()));

        // While "PERFORMANCE_METRICS" is limited, a dispatch leaves all three samples queued and
        // posts nothing.
        worker.featureLimits.limited.add("PERFORMANCE_METRICS");
        new DispatchTask(1, worker).run();
        assertEquals(3, worker.sampleQueue.size());
        assertEquals(0, requests.size());

        worker.featureLimits.limited.clear();
        new DispatchTask(1, worker).run();
        assertTrue(worker.sampleQueue.isEmpty());
        // Samples are grouped by tag, one POST per tag. The "screen" group comes first and holds
        // both of its samples in queue order.
        assertEquals(2, requests.size());
        assertEquals("/api/perf/upload?crashToken=lib-token", requests.get(0)[0]);
        JSONObject screen = new JSONObject(requests.get(0)[2]);
        assertEquals("screen", screen.getString("tag"));
        assertTrue(screen.getLong("clientTimeUnixNano") > 0);
        JSONArray samples = screen.getJSONArray("samples");
        assertEquals(2, samples.length());
        JSONObject first = samples.getJSONObject(0);
        assertEquals("open/120/ms/10", first.getString("name") + "/" + first.getLong("value") + "/"
                + first.getString("unit") + "/" + first.getLong("timeUnixNano"));
        JSONObject typed = first.getJSONObject("attributes");
        StringBuilder types = new StringBuilder();
        for (String key : new String[] {"s", "b", "l", "d", "i", "o"}) {
            types.append(key).append('=').append(typed.get(key)).append(':').append(typed.get(key).getClass().getSimpleName()).append(' ');
        }
        // Read back through org.json, 5L arrives as an Integer just like 7. The list arrives as
        // its string form "[1, 2]", so it was written as text.
        assertEquals("s=text:String b=true:Boolean l=5:Integer d=1.5:Double i=7:Integer o=[1, 2]:String ", types.toString());
        // A sample with an empty attribute map has no "attributes" key at all.
        assertFalse(samples.getJSONObject(1).has("attributes"));
        assertEquals("net", new JSONObject(requests.get(1)[2]).getString("tag"));
    }
}
