/*
 * Runs one of several unrelated background jobs, chosen by the integer kind fixed at construction,
 * on a payload that each branch casts to the type it expects. The jobs include reporting dropped
 * non-fatal events, draining queued trace samples and uploading them grouped by tag, watching a
 * VPN service's core process while capping its log files, loading emoji font metadata, forwarding
 * lifecycle events and draining a serial executor queue one runnable per pass. A kind paired with
 * a payload of the wrong type fails at that branch's cast. Anything thrown, checked or not, leaves
 * run() unchanged through sneakyThrow.
 */
package app.runtime;

import handles.Releasable;

import checks.Preconditions;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import androidx.lifecycle.H_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import emoji.FontMetadataLoader;

import com.quatetix.aurora.AuroraVpnService;

import operations.OperationHandler;
import operations.OperationResult;

import hev.htproxy.TProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import fonts.Destroyable;

import org.json.JSONArray;
import org.json.JSONObject;

import drops.DropEvent;
import drops.ServiceHolder;

import perf.TraceSample;
import perf.TracerWorker;

import fonts.FontRequestResult;

import provider.FontProvider;

import setup.TracerState;
import setup.UploadRequest;

import preferences.TracerSettings;

import failures.LaunchException;

import host.SelectorHost;

import selector.SelectorLauncher;

import app.ping.AppLogger;

import util.Exceptions;

import common.AppTokens;
import common.MetadataList;

import metadata.EmojiMetadata;

import http.HttpResponse;
import http.MediaTypes;
import http.ResponseBody;

import api.ApiUrlProvider;

import fileio.FontFileLoader;

import typefaces.TypefaceBuilder;

import xray.XrayBridge;

import clock.ClockOffset;

import plugin.PluginHost;

import dispatch.EventDispatcher;
import dispatch.RunnableHolder;

import serial.SerialExecutor;

import app.telemetry.TelemetryConfig;

public final class DispatchTask implements Runnable {
    /**
     * Selects the switch branch in run(); values 0 to 13 have their own branches and any other
     * value falls to the default.
     */
    public final int kind;
    /**
     * The object the selected branch works on; each branch casts it to its own type, so it must
     * match the kind.
     */
    public final Object payload;
    // Set only by the (handler, operation) constructor; kind 10 hands it to the handler.
    private OperationResult operation;

    /**
     * Builds a task of any kind; it leaves operation unset, and only the two-argument constructor
     * fills it.
     */
    public DispatchTask(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * Always builds a kind-10 task: the handler is the payload, and the operation is kept for kind
     * 10 to hand to the handler.
     */
    public DispatchTask(OperationHandler handler, OperationResult operation) {
        this.kind = 10;
        this.payload = handler;
        this.operation = operation;
    }

    @Override
    public final void run() {
        // Every branch runs inside this try so that any throwable reaches sneakyThrow at the end.
        try {
            int i = this.kind;
            Object obj = this.payload;

            switch (i) {
                case 0: {
                    Tracer tracer = (Tracer) obj;
                    Preconditions.checkNotNullParameter(tracer, "this$0");
                    // Reads and resets the counter in one atomic step, so drops counted after this
                    // read go to the next report instead of being lost or counted twice.
                    int droppedCount = tracer.droppedCount.getAndSet(0);
                    ServiceHolder serviceHolder = tracer.config.dropStore.value.getValue();
                    serviceHolder.report(CollectionsKt.listOf(new DropEvent("non_fatal", "max_non_fatals_per_session_reached", droppedCount)));
                    return;
                }
                case 1: {
                    TracerWorker worker = (TracerWorker) obj;
                    Preconditions.checkNotNullParameter(worker, "this$0");
                    // A limited feature stops the task before the queue is touched, so queued
                    // samples stay in place for a later run.
                    if (worker.featureLimits.isLimited("PERFORMANCE_METRICS")) {
                        Log.e("Tracer", "Feature PERFORMANCE_METRICS limited");
                        return;
                    }
                    ArrayList list = new ArrayList();
                    // Drains the queue until poll returns null, collecting every sample first; all
                    // the processing then happens inside the null branch, and each path there
                    // returns.
                    while (true) {
                        TraceSample ret = (TraceSample) worker.sampleQueue.poll();
                        if (ret == null) {
                            ArrayList list2 = new ArrayList(list);
                            TracerState m2 = worker.state;
                            // If the state is already disabled, or the settings are missing or
                            // disabled, the drained samples are dropped, the state is marked
                            // disabled and the worker is marked disabled too.
                            if (!m2.disabled) {
                                TracerSettings settings = m2.settings();
                                if (settings != null && !settings.isDisabled()) {
                                    // Group the samples by tag, keeping the order in which tags first appear
                                    LinkedHashMap<String, List<TraceSample>> groups = new LinkedHashMap<>();
                                    ListIterator iterator = list2.listIterator(0);
                                    while (iterator.hasNext()) {
                                        TraceSample sample = (TraceSample) iterator.next();
                                        List<TraceSample> group = groups.get(sample.tag);
                                        if (group == null) {
                                            group = new ArrayList<>();
                                            groups.put(sample.tag, group);
                                        }
                                        group.add(sample);
                                    }
                                    // Each tag gets its own upload; a missing token, a network
                                    // failure or a bad response skips only that tag's group, and
                                    // the loop goes on to the next.
                                    for (Map.Entry<String, List<TraceSample>> entry : groups.entrySet()) {
                                        List<TraceSample> samples = entry.getValue();
                                        TelemetryConfig uploader = worker.uploader;
                                        TracerState state = uploader.state;
                                        if (samples.isEmpty()) {
                                            continue;
                                        }
                                        String token;
                                        // A null token is turned into an exception so that both
                                        // cases share the same log-and-skip path.
                                        try {
                                            token = state.libToken();
                                            if (token == null) {
                                                throw new IllegalStateException("No lib token");
                                            }
                                        } catch (Exception e) {
                                            Log.e("Tracer", "No lib token");
                                            continue;
                                        }
                                        String hostAppToken = AppTokens.hostAppToken(state.context);
                                        // The first sample's tag labels the body, and every sample
                                        // in the group shares that tag.
                                        JSONObject body = Exceptions.createBaseJson(state.context,
                                                state.config.getValue(),
                                                CollectionsKt.first(samples).tag, null, null, null);
                                        // Converts the current monotonic time to wall-clock
                                        // nanoseconds from a reference pair: with startUnixNanos
                                        // 1_000_000, startElapsedNanos 5_000 and
                                        // elapsedRealtimeNanos now 8_000, the value is 1_003_000,
                                        // unaffected by later wall-clock changes.
                                        long startUnixNanos = ClockOffset.startUnixNanos;
                                        body.put("clientTimeUnixNano",
                                                SystemClock.elapsedRealtimeNanos() + startUnixNanos - ClockOffset.startElapsedNanos);
                                        JSONArray array = new JSONArray();
                                        for (TraceSample sample : samples) {
                                            JSONObject sampleJson = new JSONObject();
                                            sampleJson.put("timeUnixNano", sample.timeUnixNano);
                                            sampleJson.put("name", sample.name);
                                            sampleJson.put("value", sample.value);
                                            sampleJson.put("unit", sample.unit);
                                            // Only these boxed types keep their own JSON type; any
                                            // other value is sent as its toString() text.
                                            Map<?, ?> attributes = (Map<?, ?>) sample.attributes;
                                            // Stays null for an empty map, and org.json's put with
                                            // a null value removes the key, so such samples carry
                                            // no attributes field.
                                            JSONObject attributesJson = null;
                                            if (!attributes.isEmpty()) {
                                                attributesJson = new JSONObject();
                                                for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
                                                    String key = (String) attribute.getKey();
                                                    Object attributeValue = attribute.getValue();
                                                    if (attributeValue instanceof String) {
                                                        attributesJson.put(key, attributeValue);
                                                    } else if (attributeValue instanceof Boolean) {
                                                        attributesJson.put(key, ((Boolean) attributeValue).booleanValue());
                                                    } else if (attributeValue instanceof Long) {
                                                        attributesJson.put(key, ((Number) attributeValue).longValue());
                                                    } else if (attributeValue instanceof Double) {
                                                        attributesJson.put(key, ((Number) attributeValue).doubleValue());
                                                    } else if (attributeValue instanceof Byte) {
                                                        attributesJson.put(key, attributeValue);
                                                    } else if (attributeValue instanceof Short) {
                                                        attributesJson.put(key, attributeValue);
                                                    } else if (attributeValue instanceof Integer) {
                                                        attributesJson.put(key, ((Number) attributeValue).intValue());
                                                    } else if (attributeValue instanceof Float) {
                                                        attributesJson.put(key, attributeValue);
                                                    } else {
                                                        attributesJson.put(key, attributeValue.toString());
                                                    }
                                                }
                                            }
                                            sampleJson.put("attributes", attributesJson);
                                            array.put(sampleJson);
                                        }
                                        body.put("samples", array);
                                        // The URL is the configured base with api/perf/upload
                                        // appended and the lib token as crashToken; the host app
                                        // token is added only when one exists.
                                        Object apiUrl = ((ApiUrlProvider) state.apiConfig.provider).url;
                                        Preconditions.checkNotNullExpressionValue(apiUrl, "apiUrlProvider.get()");
                                        Uri.Builder builder = Uri.parse((String) apiUrl).buildUpon()
                                                .appendEncodedPath("api/perf/upload")
                                                .appendQueryParameter("crashToken", token);
                                        if (hostAppToken != null) {
                                            builder.appendQueryParameter("crashHostAppToken", hostAppToken);
                                        }
                                        String url = builder.toString();
                                        Preconditions.checkNotNullExpressionValue(url, "tracer.configuration.api\u2026}\n            .toString()");
                                        String json = body.toString();
                                        Preconditions.checkNotNullExpressionValue(json, "bodyJsonObject.toString()");
                                        UploadRequest request = new UploadRequest(url,
                                                MediaTypes.create("application/json; charset=utf-8", json));
                                        HttpResponse response;
                                        try {
                                            response = uploader.network.client.getValue().execute(request);
                                        } catch (IOException e) {
                                            Log.e("ru.ok.tracer", "Tracer crash report failed", e);
                                            continue;
                                        }
                                        // The listener sees the content type and body text before
                                        // the status check, so it also receives error responses.
                                        try {
                                            int code = response.code;
                                            String message = response.message;
                                            ResponseBody responseBody = response.body;
                                            String contentType = responseBody.contentType;
                                            String text = new String(responseBody.bytes, Charsets.UTF_8);
                                            uploader.responseListener.onResponse(contentType, text);
                                            // Any status other than 200 becomes an IOException so
                                            // it shares the close-and-log path below.
                                            if (code != 200) {
                                                throw new IOException("HTTP " + code + " " + message);
                                            }
                                            response.close();
                                        } catch (Throwable e) {
                                            // Closes the response through closeSuppressed and
                                            // rethrows e; only IOExceptions are logged here, while
                                            // other throwables leave the task through the outer
                                            // catch.
                                            try {
                                                Exceptions.closeSuppressed(response, e);
                                                throw e;
                                            } catch (IOException failure) {
                                                Log.e("ru.ok.tracer", "Tracer crash report failed", failure);
                                            }
                                        }
                                    }
                                    // Samples queued after the drain above stay in the queue for
                                    // the next run of this task.
                                    return;
                                }
                                m2.disabled = true;
                            }
                            Log.d("Tracer", "Tracer is disabled");
                            worker.disabled = true;
                            return;
                        }
                        list.add(ret);
                    }
                }
                case 2: {
                    AuroraVpnService vpnService = (AuroraVpnService) obj;
                    int i2 = 0;
                    // Checks once a second until a stop is requested; an interrupt during sleep ends the watch through the
                    // outer rethrow.
                    while (!vpnService.stopRequested.get()) {
                        // Sleep sets the pace of the loop: one pass per second, which also times
                        // the log check below.
                        Thread.sleep(1000L);
                        i2++;

                        // Every 60th pass, about once a minute, both log files under files/logs
                        // are checked.
                        if (i2 % 60 == 0) {
                            File logXray = new File(vpnService.getFilesDir(), "logs");
                            String[] vs = {"xray.log", "tunnel.log"};
                            for (String nm : vs) {
                                File msm = new File(logXray, nm);
                                try {
                                    // Files up to 1048576 bytes are left alone; a 3_000_000-byte
                                    // file has its last 524288 bytes read from offset 2_475_712
                                    // and kept.
                                    if (!msm.exists() || msm.length() <= 1048576L) {
                                        continue;
                                    }
                                    // Keep only the last half megabyte of the log
                                    byte[] buf = new byte[524288];
                                    RandomAccessFile reader = new RandomAccessFile(msm, "r");
                                    try {
                                        reader.seek(reader.length() - 524288);
                                        reader.readFully(buf);
                                    } catch (Throwable e) {
                                        Exceptions.closeSuppressed(reader, e);
                                        throw e;
                                    }
                                    reader.close();
                                    // The tail is already held in memory because writeBytes
                                    // replaces the file's contents with emptyContent; the kept
                                    // bytes are then appended after it.
                                    FilesKt.writeBytes(msm, AuroraVpnService.emptyContent);
                                    FileOutputStream writer = new FileOutputStream(msm, true);
                                    try {
                                        writer.write(buf);
                                    } catch (Throwable e) {
                                        Exceptions.closeSuppressed(writer, e);
                                        throw e;
                                    }
                                    writer.close();
                                    // The logged size is emptyContent's length plus 524288.
                                    AppLogger.instance.logInfo("capped " + msm.getName() + " to " + msm.length() + " bytes");
                                } catch (Exception mm) {
                                    AppLogger.instance.logWarn("log cap failed for " + msm.getName() + ": " + mm.getMessage());
                                }
                            }
                        }

                        // Keeps waiting while a stop is requested (the loop then ends) or Xray reports running.
                        // Once neither holds, it reacts once and leaves the loop.
                        if (vpnService.stopRequested.get() || XrayBridge.isXrayRunning()) continue;
                        AppLogger.instance.logWarn("Xray stopped unexpectedly");

                        // Without the kill switch the service is stopped; with it, the tunnel and
                        // core are torn down, blocked is set and the notification is refreshed,
                        // but stopService is not called.
                        if (!vpnService.killSwitch) {
                            Log.w("AuroraVpnService", "stopping VPN");
                            vpnService.stopService();
                        } else {
                            AppLogger.instance.logWarn("Kill Switch activated — blocking traffic");
                            vpnService.blocked = true;
                            AuroraVpnService.tunnelRunning.set(false);
                            // Each teardown step has its own try so that a failure in one is
                            // reported and the next still runs.
                            try {
                                TProxyService.INSTANCE.TProxyStopService();
                            } catch (Throwable e) {
                                Exceptions.reportError(e);
                            }
                            try {
                                XrayBridge.call("stopXray", new JSONObject());
                            } catch (Throwable e) {
                                Exceptions.reportError(e);
                            }
                            try {
                                Thread xrayThread = vpnService.xrayThread;
                                if (xrayThread != null) {
                                    // Waits at most 3000 ms for the thread, so a thread that never
                                    // ends cannot hold this task indefinitely.
                                    xrayThread.join(3000L);
                                }
                            } catch (Throwable e) {
                                Exceptions.reportError(e);
                            }
                            vpnService.updateState(false);
                            // Re-posts notification id 1 with a freshly built notification,
                            // replacing the one shown under that id.
                            vpnService.getSystemService(NotificationManager.class).notify(1, vpnService.buildNotification());
                        }
                        // Leaves after the single reaction, which ends the watch.
                        break;
                    }
                    break;
                }
                case 3:
                    ((Releasable) obj).release();
                    break;
                case 4:
                    ((SelectorLauncher) obj).launch().fail(new LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                    break;
                case 5:
                    ((SelectorHost) obj).getTask().fail(new LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                    break;
                case 6: {
                    H_2 lifecycle = (H_2) obj;
                    LifecycleRegistry lifecycle2 = lifecycle.f;
                    // Sends ON_PAUSE only when b is zero, setting c first; ON_STOP needs a zero a
                    // and a set c, which may come from this run or an earlier one, and then sets
                    // d.
                    if (lifecycle.b == 0) {
                        lifecycle.c = true;
                        lifecycle2.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (lifecycle.a == 0 && lifecycle.c) {
                        lifecycle2.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        lifecycle.d = true;
                    }
                    break;
                }
                case 7: {
                    FontMetadataLoader emojisCompat = (FontMetadataLoader) obj;
                    Object obj2 = emojisCompat.lock;
                    // Returns early, under the lock, when no callback is registered, so no fonts
                    // are fetched.
                    synchronized (obj2) {
                        if (emojisCompat.callback == null) {
                            return;
                        }
                    }

                    try {
                        FontRequestResult fontRequestResult = emojisCompat.fetchFonts();
                        int retval = fontRequestResult.resultCode;
                        if (retval == 2) {
                            synchronized (emojisCompat.lock) {
                            }
                        }

                        // Any non-zero result code becomes an exception that the catch below hands
                        // to onFailed.
                        if (retval != 0) {
                            throw new RuntimeException("fetchFonts result is not OK. (" + retval + ")");
                        }
                        EmojiMetadata emojiMetadata;
                        try {
                            // The nested trace sections are each closed in a finally, so begin and
                            // end calls stay paired even when building fails.
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            FontProvider fontProvider = emojisCompat.fontProvider;
                            Context context = emojisCompat.context;
                            fontProvider.getClass();
                            Typeface typeface = TypefaceBuilder.build(context, new FontRequestResult[]{fontRequestResult}, 0);
                            MappedByteBuffer buffer = FontFileLoader.mapFile(emojisCompat.context, fontRequestResult.uri);
                            // A null typeface or mapped buffer is reported as a failure through
                            // the same catch.
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                emojiMetadata = new EmojiMetadata(typeface, MetadataList.read(buffer));
                            } finally {
                                Trace.endSection();
                            }
                        } finally {
                            Trace.endSection();
                        }
                        // The callback is read again under the lock, so one that was cleared while
                        // loading is skipped rather than called.
                        synchronized (emojisCompat.lock) {
                            MetadataList onMetadataLoadSuccessCallback = emojisCompat.callback;
                            if (onMetadataLoadSuccessCallback != null) {
                                onMetadataLoadSuccessCallback.onLoaded(emojiMetadata);
                            }
                        }
                        // cleanUp runs after both the success and the failure callbacks.
                        emojisCompat.cleanUp();
                    } catch (Throwable th) {
                        synchronized (emojisCompat.lock) {
                            MetadataList onMetadataLoadFailedCallback = emojisCompat.callback;
                            if (onMetadataLoadFailedCallback != null) {
                                onMetadataLoadFailedCallback.onFailed(th);
                            }
                        }
                        emojisCompat.cleanUp();
                    }
                    return;
                }
                case 8: {
                    RunnableHolder holder = (RunnableHolder) obj;
                    // The pending runnable is cleared only after it returns, so one that throws
                    // stays set.
                    Runnable runnable = holder.pendingRunnable;
                    if (runnable != null) {
                        runnable.run();
                        holder.pendingRunnable = null;
                    }
                    break;
                }
                case 9:
                    EventDispatcher.dispatch((EventDispatcher) obj);
                    break;
                case 10:
                    Preconditions.checkNotNullParameter(obj, "this$0");
                    // Kind 10 relies on the operation supplied by the two-argument constructor.
                    Preconditions.checkNotNullParameter(this.operation, "$operation");
                    ((OperationHandler) obj).handle(this.operation);
                    break;
                case 11:
                    ((io.flutter.plugin.platform.j_2) obj).c(false);
                    break;
                case 12: {
                    SerialExecutor executor = (SerialExecutor) obj;
                    Executor executor2;
                    ConcurrentLinkedQueue linkedQueue;
                    AtomicBoolean state;
                    executor2 = executor.executor;
                    linkedQueue = executor.queue;
                    state = executor.active;
                    // Only the task that flips active from false to true drains; a concurrent
                    // kind-12 task finds it true and does nothing.
                    if (state.compareAndSet(false, true)) {
                        try {
                            // Runs at most one queued runnable per pass, then gives the executor
                            // thread back.
                            Runnable poll = (Runnable) linkedQueue.poll();
                            if (poll != null) {
                                poll.run();
                            }
                        } finally {
                            // The flag is cleared before the queue check, and a fresh kind-12 task
                            // is submitted while work remains, so runnables queued during this
                            // pass are picked up by a later pass.
                            state.set(false);
                            if (!linkedQueue.isEmpty()) {
                                executor2.execute(new DispatchTask(12, executor));
                            }
                        }
                    }
                    break;
                }
                case 13:
                    ((PluginHost) obj).engine.fontManager.prefetchDefaultFontManager();
                    break;
                default:
                    ((Destroyable) obj).getClass();
                    return;
            }
        } catch (Throwable thrown) {
            // Throwables from any branch, including an InterruptedException from the watch loop's
            // sleep, leave run() unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable is thrown as it is; T is inferred as
        // RuntimeException at the call, and the declared return type only lets the caller write
        // throw.
        throw (T) thrown;
    }
}
