/*
 * Runs one of several deferred actions on whatever thread executes it. The integer kind, fixed at
 * construction, chooses the action, and each branch casts target and argument to the types it
 * expects. Kind 0 is the large branch: it turns a Throwable into a non-fatal crash upload. It
 * gathers the tracer's log buffer, its tags and any pending drop events, posts them as a multipart
 * request, and hands the claimed drops back to the drop store if the upload fails. The other kinds
 * pass an argument on to a callback, listener, queue, view or transition.
 */
package app.runtime;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import api.ApiUrlProvider;

import app.telemetry.TelemetryConfig;

import buffer.LogBuffer;

import captcha.CaptchaSession;

import com.vk.id.captcha.web.VKCaptchaWebViewActivity;

import credentials.Listener;
import credentials.Output;

import drops.DropEvent;
import drops.Loaded;
import drops.Pending;
import drops.Sending;
import drops.ServiceHolder;


import events.Dispatcher;
import events.Event;
import events.Subscription;

import failures.AuthError;
import failures.LaunchException;

import fonts.Destroyable;

import formats.Formats;

import host.SelectorHost;

import http.HttpResponse;
import http.MediaTypes;
import http.ResponseBody;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import kotlin.text.Charsets;

import multipart.MultipartBody;
import multipart.MultipartBuilder;

import relay.Relay;

import remote.RemoteConfig;

import result.Failure;

import selector.SelectorLauncher;

import setup.TracerState;
import setup.UploadRequest;

import stack.StackTraces;

import util.Exceptions;

import tags.Tags;

import common.AppTokens;
import text.ReportState;

import transition.TransitionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrashReportTask implements Runnable {

    /**
     * Picks the branch in run. Kinds 0 through 19 are matched explicitly, and every other value,
     * negative ones included, falls to the default branch, which casts to Destroyable and
     * Typeface.
     */
    public final int kind;

    /**
     * Receiver of the action; its runtime type must match the cast in the chosen branch, or run
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * Payload for the target, cast per branch; for kind 0 it is the Throwable to report.
     */
    public final Object argument;

    public CrashReportTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The try covers every branch so that checked exceptions, such as JSONException from
        // building the drops array, can leave run even though run cannot declare them.
        try {
            switch (this.kind) {
                case 0: {
                    Tracer tracer = (Tracer) this.target;
                    Throwable throwable = (Throwable) this.argument;
                    TracerState state = tracer.config;
                    // If the tracer state is already disabled, no upload is tried and control goes
                    // straight to marking the tracer disabled.
                    if (!state.disabled) {
                        RemoteConfig remoteConfig = state.settings();
                        // A missing remote config is handled like a disabled one: the state is
                        // flagged disabled at the end of this branch, so later runs take the short
                        // path.
                        if (remoteConfig != null && !remoteConfig.isDisabled()) {
                            // The limit is checked again even though reportNonFatal already
                            // checked it, because the task runs later on the executor and the
                            // limit may have changed by then.
                            if (tracer.featureLimits.isLimited("CRASH_REPORT")) {
                                Log.e("Tracer", "Feature CRASH_REPORT limited");
                                return;
                            }
                            TelemetryConfig reporter = tracer.reporter;
                            LogBuffer logBuffer = tracer.logBuffer;
                            List logs;
                            // Copies the entries under the same lock that Tracer.log uses for
                            // appending and evicting, so the snapshot stays consistent while
                            // logging goes on.
                            synchronized (logBuffer.entries) {
                                logs = CollectionsKt.toList(logBuffer.entries);
                            }
                            Tags tags = tracer.config.tags;
                            ArrayList mutableTags = new ArrayList();
                            // Each tag becomes "key=value"; for example, a tag env mapped to prod
                            // yields "env=prod".
                            synchronized ((ConcurrentHashMap) tags.values) {
                                for (Map.Entry entry : (Set<Map.Entry>) ((ConcurrentHashMap) tags.values).entrySet()) {
                                    mutableTags.add((String) entry.getKey() + "=" + (String) entry.getValue());
                                }
                            }
                            ArrayList uploadTags = new ArrayList(mutableTags);
                            String crashToken;
                            // A null token and any exception thrown by libToken are handled the
                            // same way: the task logs and gives up, since the token is needed for
                            // the upload URL.
                            try {
                                crashToken = reporter.state.libToken();
                                if (crashToken == null) {
                                    throw new IllegalStateException("No lib token");
                                }
                            } catch (Exception unused) {
                                Log.e("Tracer", "No lib token");
                                return;
                            }
                            String hostAppToken = AppTokens.hostAppToken(reporter.state.context);
                            TracerState reporterState = reporter.state;
                            // An empty tag list is passed on as null rather than as an empty list.
                            String uploadBean = Exceptions.buildUploadBean(reporterState.context,
                                    reporterState.config.getValue(), Formats.DEFAULT,
                                    new Date(), null, !uploadTags.isEmpty() ? uploadTags : null).toString();
                            StringBuilder stackBuilder = new StringBuilder();
                            StackTraces.appendStackTrace(throwable, stackBuilder, 0, "", throwable.getStackTrace(), 0,
                                    new IdentityHashMap<>());
                            byte[] stackBytes = StackTraces.compress(stackBuilder.toString());
                            String logsText;
                            // An empty log snapshot adds no logs part at all, rather than an empty
                            // file.
                            if (logs.isEmpty()) {
                                logsText = null;
                            } else {
                                StringBuilder logsBuilder = new StringBuilder();
                                Iterator iterator = logs.iterator();
                                int index = 0;
                                while (iterator.hasNext()) {
                                    // Each line reads "#<index> <time> | <message>", numbered from
                                    // 0 in buffer order, oldest first.
                                    int next = index + 1;
                                    NamedTimestamp logEntry = (NamedTimestamp) iterator.next();
                                    logsBuilder.append("#");
                                    logsBuilder.append(String.valueOf(index));
                                    logsBuilder.append(" ");
                                    String time = TimeFormats.formatter.format(new Date(logEntry.timestamp));
                                    int timeLength = time.length();
                                    // Puts a colon before the last two characters of the formatted time
                                    int split = timeLength - 2;
                                    // For a formatted time of length 10, split is 8, so characters
                                    // 0 to 7 are written, then ':', then characters 8 and 9. The
                                    // time must be at least two characters long, or the append
                                    // throws.
                                    logsBuilder.append(time, 0, split);
                                    logsBuilder.append(':');
                                    logsBuilder.append(time, split, timeLength);
                                    logsBuilder.append(" | ");
                                    logsBuilder.append(logEntry.name);
                                    logsBuilder.append("\n");
                                    index = next;
                                }
                                logsText = logsBuilder.toString();
                            }
                            byte[] logBytes;
                            if (logsText != null) {
                                logBytes = StackTraces.compress(logsText);
                            } else {
                                logBytes = null;
                            }
                            ServiceHolder dropStore = reporter.state.dropStore.value.getValue();
                            ReportState dropState = dropStore.state;
                            List drops;
                            // Claims the pending drop events for this upload. A Loaded-but-empty
                            // state or a Sending state gives an empty list without taking the
                            // lock. Otherwise the state is read again under dropStore.lock,
                            // because it may have changed since the unlocked check.
                            pending: {
                                if (dropState instanceof Loaded && ((Loaded) dropState).items.isEmpty()) {
                                    drops = CollectionsKt.emptyList();
                                } else if (dropState instanceof Sending) {
                                    drops = CollectionsKt.emptyList();
                                } else {
                                    synchronized (dropStore.lock) {
                                        ReportState current = dropStore.state;
                                        // Pending drops are read from storage, while Loaded ones
                                        // are already in memory.
                                        if (current instanceof Pending) {
                                            drops = dropStore.readAll();
                                        } else if (current instanceof Loaded) {
                                            drops = ((Loaded) current).items;
                                        } else if (current instanceof Sending) {
                                            drops = CollectionsKt.emptyList();
                                            // Another upload already owns the drops, so this one
                                            // sends none and leaves the state as it is.
                                            break pending;
                                        } else {
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        // Claimed drops move to the sending file and the state
                                        // becomes Sending, so concurrent reports see Sending and
                                        // skip them. With nothing to send, the state settles on an
                                        // empty Loaded.
                                        if (!drops.isEmpty()) {
                                            dropStore.file.renameTo(dropStore.sendingFile);
                                            dropStore.state = new Sending(drops);
                                        } else {
                                            dropStore.state = new Loaded(CollectionsKt.emptyList());
                                        }
                                    }
                                }
                            }
                            Collection collection;
                            // An empty drop list becomes null, so no drops part is added.
                            if (!drops.isEmpty()) {
                                collection = drops;
                            } else {
                                collection = null;
                            }
                            String dropsJson;
                            if (collection != null) {
                                JSONArray array = new JSONArray();
                                // Each drop becomes an object with event, reason and count fields;
                                // for example, one drop yields a one-element JSON array.
                                for (DropEvent dropEvent : (Collection<DropEvent>) collection) {
                                    JSONObject object = new JSONObject();
                                    object.put("event", dropEvent.event);
                                    object.put("reason", dropEvent.reason);
                                    object.put("count", dropEvent.count);
                                    array.put(object);
                                }
                                dropsJson = array.toString();
                            } else {
                                dropsJson = null;
                            }
                            Object apiUrl = ((ApiUrlProvider) reporter.state.apiConfig.provider).url;
                            // The crash token goes into the query string, plus the host app token
                            // when there is one; appendQueryParameter encodes both values.
                            Uri.Builder urlBuilder = Uri.parse((String) apiUrl).buildUpon()
                                    .appendEncodedPath("api/crash/upload").appendQueryParameter("crashToken", crashToken);
                            if (hostAppToken != null) {
                                urlBuilder.appendQueryParameter("crashHostAppToken", hostAppToken);
                            }
                            String uploadUrl = urlBuilder.toString();
                            // Parts are added in a fixed order: three form fields, then stackTrace
                            // and uploadBean, then the optional logs and drops parts. The boundary
                            // is twelve dashes followed by the random long as 16 hex digits, with
                            // negative values printed in two's-complement form.
                            MultipartBuilder multipartBuilder = new MultipartBuilder(28);
                            multipartBuilder.addFormField("type", "NON_FATAL");
                            multipartBuilder.addFormField("format", "JVM_STACKTRACE");
                            multipartBuilder.addFormField("severity", "NON_FATAL");
                            multipartBuilder.addPart("stackTrace", "stack.gzip",
                                    new ResponseBody("application/octet-stream", stackBytes));
                            multipartBuilder.addPart("uploadBean", null,
                                    MediaTypes.create("application/json; charset=utf-8", uploadBean));
                            if (logBytes != null) {
                                multipartBuilder.addPart("logs", "logs.gzip",
                                        new ResponseBody("application/octet-stream", logBytes));
                            }
                            if (dropsJson != null) {
                                multipartBuilder.addPart("drops", "drops.json", MediaTypes.create("application/json", dropsJson));
                            }
                            // Random multipart boundary
                            MultipartBody body = new MultipartBody(String.format("------------%016x", Long.valueOf(Random.Default.nextLong())),
                                    CollectionsKt.toList(multipartBuilder.parts));
                            UploadRequest uploadRequest = new UploadRequest(uploadUrl, body);
                            HttpResponse response;
                            IOException failure;
                            // If the transport fails before any response arrives, the claimed
                            // drops go back to the store so a later report can send them.
                            try {
                                response = reporter.network.client.getValue().execute(uploadRequest);
                            } catch (IOException e3) {
                                Log.e("ru.ok.tracer", "Tracer crash report failed", e3);
                                reporter.state.dropStore.value.getValue().restore(drops);
                                return;
                            }
                            try {
                                int code = response.code;
                                String message = response.message;
                                ResponseBody responseBody = response.body;
                                String contentType = responseBody.contentType;
                                byte[] responseBytes = responseBody.bytes;
                                String responseText = new String(responseBytes, Charsets.UTF_8);
                                // The body is read and passed to the listener before the status is
                                // checked, so the listener also sees the bodies of failed
                                // responses.
                                reporter.responseListener.onResponse(contentType, responseText);
                                // Only 200 counts as success; for example, status 500 with message
                                // "Server Error" becomes an IOException reading "HTTP 500 Server
                                // Error".
                                if (code != 200) {
                                    throw new IOException("HTTP " + code + " " + message);
                                }
                                // On success the response is closed and the drops stay claimed,
                                // since they were sent.
                                response.close();
                                return;
                            } catch (Throwable error) {
                                try {
                                    Exceptions.closeSuppressed(response, error);
                                    throw error;
                                } catch (IOException ioError) {
                                    failure = ioError;
                                }
                            }
                            Log.e("ru.ok.tracer", "Tracer crash report failed", failure);
                            reporter.state.dropStore.value.getValue().restore(drops);
                            return;
                        }
                        // Reached only when the remote config is missing or disabled; the flag
                        // makes later runs skip the upload attempt.
                        state.disabled = true;
                    }
                    Log.d("Tracer", "Tracer is disabled");
                    // Tracer.disabled is volatile, so reportNonFatal and log on other threads
                    // return early from then on.
                    tracer.disabled = true;
                    return;
                }
                case 1: {
                    Relay relay = (Relay) this.target;
                    ((Relay) relay.target).deliver(this.argument);
                    return;
                }
                case 2:
                    // Cases 2 and 3 pass the listener, together with an Exception or a Failure, to
                    // static helpers of the credential provider implementation; cases 4 and 5 call
                    // the listener directly.
                    CredentialProviderPlayServicesImpl.$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I((Listener) this.target,
                            (Exception) this.argument);
                    return;
                case 3:
                    CredentialProviderPlayServicesImpl.$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o((Listener) this.target,
                            (Failure) this.argument);
                    return;
                case 4:
                    ((Listener) this.target).onError(this.argument);
                    return;
                case 5:
                    ((Listener) this.target).onResult((Output) this.argument);
                    return;
                case 6: {
                    // Cases 6 to 8 report to the launcher's callback, and a Failure is unwrapped
                    // to its exception before onError.
                    SelectorLauncher launcher = (SelectorLauncher) this.target;
                    LaunchException exception = (LaunchException) this.argument;
                    launcher.callback().onError(exception);
                    return;
                }
                case 7: {
                    SelectorLauncher launcher = (SelectorLauncher) this.target;
                    Output output = (Output) this.argument;
                    launcher.callback().onResult(output);
                    return;
                }
                case 8: {
                    SelectorLauncher launcher = (SelectorLauncher) this.target;
                    Failure failure = (Failure) this.argument;
                    launcher.callback().onError(failure.exception);
                    return;
                }
                case 9: {
                    // Cases 9 to 12 mirror 6 to 8 for a SelectorHost, and case 12 forwards an
                    // AuthError to onError.
                    SelectorHost host = (SelectorHost) this.target;
                    LaunchException exception = (LaunchException) this.argument;
                    host.callback().onError(exception);
                    return;
                }
                case 10: {
                    SelectorHost host = (SelectorHost) this.target;
                    Failure failure = (Failure) this.argument;
                    host.callback().onError(failure.exception);
                    return;
                }
                case 11: {
                    SelectorHost host = (SelectorHost) this.target;
                    Output output = (Output) this.argument;
                    host.callback().onResult(output);
                    return;
                }
                case 12: {
                    SelectorHost host = (SelectorHost) this.target;
                    AuthError error = (AuthError) this.argument;
                    host.callback().onError(error);
                    return;
                }
                case 13:
                    // Cases 13 to 16 only cast target and argument and pass them to static
                    // helpers.
                    com.vk.id.captcha.c.f_2.a((CaptchaSession) this.target, (ArrayList) this.argument);
                    return;
                case 14:
                    VKCaptchaWebViewActivity.k((VKCaptchaWebViewActivity) this.target, (String) this.argument);
                    return;
                case 15:
                    com.vk.id.captcha.web.e_2.b((JSONObject) this.target, (com.vk.id.captcha.web.e_2) this.argument);
                    return;
                case 16:
                    com.vk.id.captcha.web.g_2.c((com.vk.id.captcha.web.g_2) this.target, (WebResourceError) this.argument);
                    return;
                case 17: {
                    Dispatcher dispatcher = (Dispatcher) this.target;
                    Event event = (Event) this.argument;
                    int limit = Dispatcher.LIMIT;
                    // The event is not delivered here; it is wrapped with the dispatcher in a
                    // Subscription and queued.
                    dispatcher.queue.enqueue(new Subscription(event, dispatcher));
                    return;
                }
                case 18: {
                    ViewGroup container = (ViewGroup) this.target;
                    // Completes the container's pending transition for this child view.
                    container.endViewTransition((View) this.argument);
                    return;
                }
                case 19: {
                    TransitionHelper transitionHelper = (TransitionHelper) this.target;
                    Runnable runnable = (Runnable) this.argument;
                    // finish runs in the finally block, so the helper is finished even when the
                    // runnable throws; that exception still leaves through rethrow.
                    try {
                        runnable.run();
                    } finally {
                        transitionHelper.finish();
                    }
                    return;
                }
                default:
                    ((Destroyable) this.target).apply((Typeface) this.argument);
                    return;
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; its RuntimeException return type only allows this
            // line to be written as a throw.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the given
        // throwable, checked or not, is thrown unchanged.
        throw (T) thrown;
    }
}
