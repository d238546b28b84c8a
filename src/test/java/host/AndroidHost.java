/*
 * Drives a Robolectric-hosted app as a device would: step advances the main looper and turns
 * queued service starts and stops into lifecycle calls, while send invokes a method on a Flutter
 * channel and keeps stepping until the reply lands. Services live in one map keyed by class name,
 * so repeated starts reuse one instance, and each stop or self-stop destroys and forgets it. Any
 * activity the app starts for result with an explicit component is built and run, and its result
 * is returned to the starting activity.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves undone: time passes on the main looper, started services
 * are created and started, stopped ones destroyed, app activities started for result run and answer.
 * send plays a Dart call and waits for its reply.
 */
public final class AndroidHost {
    /**
     * One controller per service class name; service() looks instances up here.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static final class Reply implements MethodChannel.Result {
        /**
         * Set by the result callbacks and polled by send between steps.
         */
        public volatile boolean done, notImplemented;
        public volatile Object value;
        public volatile String errorCode, errorMessage;

        public void success(Object result) { value = result; done = true; }

        public void error(String code, String message, Object details) { errorCode = code; errorMessage = message; done = true; }

        public void notImplemented() { notImplemented = done = true; }

        public String toString() {
            return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
        }
    }

    public Reply send(FlutterActivity activity, String channel, String method, Object arguments, long timeoutMs) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(channel, method, arguments, reply);
        // Polls roughly every 5 ms of real time until the reply arrives or timeoutMs passes, so
        // 15000 allows at most about 3000 rounds; a timed-out Reply comes back with done still
        // false.
        for (long end = System.currentTimeMillis() + timeoutMs; !reply.done && System.currentTimeMillis() < end; sleep(5)) {
            step();
            runStartedForResult(activity);
        }
        // One last step lets work queued by the reply's handler run before returning.
        step();
        return reply;
    }

    /** Runs an app activity started for result and hands its result back once it finishes. */
    private void runStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // Implicit intents have no class to build, so they are left queued.
        if (started == null || started.intent.getComponent() == null) return;
        shadowOf(activity).getNextStartedActivityForResult();
        try {
            Activity child = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
            // The result is handed back only if the child finished during setup; otherwise it is
            // dropped, with its intent already consumed.
            if (child.isFinishing()) shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            try {
                // Created once per class; later starts reuse the same instance and only deliver
                // another start command.
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every start passes flags 0 and start id 1, however many starts came before.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) destroy(intent.getComponent().getClassName());
        // Copied to an array because destroy removes entries during the loop.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) destroy(name);
        }
        // A final idle runs anything the lifecycle calls above posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Service> T service(Class<T> type) {
        return services.containsKey(type.getName()) ? type.cast(services.get(type.getName()).get()) : null;
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) controller.destroy();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so callers can still see it
            // while their loops go on.
            Thread.currentThread().interrupt();
        }
    }
}
