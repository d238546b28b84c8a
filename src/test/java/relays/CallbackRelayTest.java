/*
 * Checks the relays that turn a kind number and a target into one callback. Each test feeds values
 * through MethodCallDispatcher, WorkerTask, ProviderFactory, ActionReceiver and ValueFetcher, then
 * compares the shared got list, in order, with what the targets should have received.
 */
package relays;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.*;
import app.ping.*;
import auth.MethodCallDispatcher;
import com.quatetix.aurora.MainActivity;
import java.util.*;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CallbackRelayTest extends RelayTest {
    @Test
    public void dispatcherCallbacks() throws Exception {
        // Each kind hands its int to its own callback type unchanged, so got collects 9, 10, 11
        // and 0.
        new MethodCallDispatcher(9, (O.c_2) got::add).a(9);
        new MethodCallDispatcher(10, (O.e_2) got::add).a(10);
        new MethodCallDispatcher(11, (P.e_2) got::add).a(11);
        new MethodCallDispatcher(0, (T.a_2) got::add).a(0);
        // An error reaches this callback as its message, here "bad".
        new MethodCallDispatcher(0, (auth.k_2) r -> got.add(((auth.a_2) r).message)).b(new Exception("bad"));
        MethodCallDispatcher keys = new MethodCallDispatcher(0, new MethodCallDispatcher(0, (E3.a_2) got::add));
        // A dispatcher wrapping another turns the reply into a boolean: {handled:true} gives true,
        // while null and an object without the key both give false.
        for (Object json : new Object[]{new JSONObject("{handled:true}"), null, new JSONObject()}) keys.reply(json);
        assertEquals(List.of(9, 10, 11, 0, "bad", true, false, false), got);
        assertEquals(0, new MethodCallDispatcher(0, Integer.class).construct());
        // InputStream is abstract, so its no-arg constructor fails with InstantiationException,
        // wrapped in a RuntimeException that names the constructor.
        Exception e = assertThrows(RuntimeException.class, () -> new MethodCallDispatcher(2, java.io.InputStream.class.getConstructor()).construct());
        assertEquals("Failed to invoke constructor 'java.io.InputStream()' with no args", e.getMessage());
        assertTrue(e.getCause() instanceof InstantiationException);
    }

    @Test
    public void registryParksOrDeliversOnce() {
        c.i reg = new c.i();
        reg.a.put(7, "key");
        reg.g.put("key", "raw");
        // Code 7 maps to key and no callback is registered for it, so the value is parked in f and
        // the raw entry in g is removed.
        new WorkerTask(7, 1, reg, new L0.i("parked")).run();
        assertEquals(Map.of("key", "parked"), reg.f);
        assertTrue(reg.g.isEmpty());
        reg.e.put("key", new e.d_2(got::add));
        reg.d.add("key");
        // Values are code plus got.size(). The first 7 delivers 7, the second 7 (value 8) is not
        // delivered because only one delivery was marked, and code 8 has no key.
        for (int code : new int[]{7, 7, 8}) new WorkerTask(code, 1, reg, new L0.i(code + got.size())).run();
        reg.d.add("key");
        Exception fail = new IntentSender.SendIntentException();
        // A failure arrives as a cancelled ActivityResult carrying the exception in the
        // SEND_INTENT_EXCEPTION extra.
        new WorkerTask(7, 2, reg, fail).run();
        Intent data = ((ActivityResult) got.get(1)).getResultData();
        assertEquals(Activity.RESULT_CANCELED, ((ActivityResult) got.get(1)).getResultCode());
        assertSame(fail, data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
        // Kind 5 passes code 5 and value "d" to the two-argument callback, giving "5d".
        new WorkerTask(5, 9, new n0.a_2((code, value) -> got.add(code + value.toString())), "d").run();
        assertEquals(List.of(7, got.get(1), "5d"), got);
    }

    @Test
    public void shareBroadcastValue() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        Context ctx = new ContextWrapper(act) {
            public String getPackageName() { return "ctx"; }
        };
        got.add(new ProviderFactory(4, new M1.e_2(ctx, act)).invoke());
        got.add(new ProviderFactory(4, new M1.e_2(ctx, null)).invoke());
        new app.webview.ActionReceiver(3, (callbacks.BroadcastTarget) () -> got.add(3)).onReceive(ctx, new Intent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.vpnRunning = true;
        ValueFetcher f = new ValueFetcher(got::add, main);
        // run suspends, so runBlocking drives it to completion before got is checked.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> f.run(continuation));
        // The provider authority uses the activity's package when one is given, and the context's
        // "ctx" otherwise; vpnRunning set above comes back as true.
        assertEquals(List.of(act.getPackageName() + ".flutter.share_provider", "ctx.flutter.share_provider", 3, true), got);
    }
}
