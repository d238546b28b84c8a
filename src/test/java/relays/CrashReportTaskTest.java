/*
 * Runs CrashReportTask with each kind number against a matching target and argument, and checks
 * through the shared got list which callback each kind reaches and with what value.
 */
package relays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.webkit.WebResourceError;
import android.widget.FrameLayout;
import app.runtime.CrashReportTask;
import com.vk.id.captcha.web.VKCaptchaWebViewActivity;
import credentials.*;
import failures.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import result.Failure;

public class CrashReportTaskTest extends RelayTest {
    private final Listener l = new Listener() {
        public void onResult(Object result) { got.add(result); }
        public void onError(Object error) { got.add(error); }
    };

    private void run(int kind, Object target, Object argument) {
        new CrashReportTask(kind, target, argument).run();
    }

    @Test
    public void eachKindDelivers() {
        Output out = new Output() { };
        Exception ex = new Exception();
        Failure fail = new Failure(ex);
        Exception launch = new LaunchException("");
        relay.Relay inner = new relay.Relay(null) { public void deliver(Object v) { got.add(v); } };
        // Kind 1 carries the value to the inner relay; the outer relay's deliver records nothing,
        // so the 1 in got comes from inner.
        run(1, new relay.Relay(inner) { public void deliver(Object v) { } }, 1);
        Object[] args = {ex, fail, 4, out, launch, out, fail, launch, fail, out, new AuthError("")};
        // Kinds 2 to 5 use the listener directly and kinds 6 to 12 go through a Selector. Every
        // Failure argument arrives unwrapped as ex, and the rest arrive as passed.
        for (int kind = 2; kind <= 12; kind++) run(kind, kind < 6 ? l : new Selector(l, null), args[kind - 2]);
        ArrayList<Object> list = new ArrayList<>();
        run(13, (captcha.CaptchaSession) got::add, list);
        JSONObject json = new JSONObject();
        run(15, json, new com.vk.id.captcha.web.e_2() { public void onMessage(JSONObject m) { got.add(m); } });
        run(16, new com.vk.id.captcha.web.g_2() { public void onError(WebResourceError e) { got.add(16); } }, null);
        events.Event event = new events.Event() { };
        run(17, new events.Dispatcher(s -> got.add(s.event)), event);
        run(20, (fonts.Destroyable) got::add, Typeface.DEFAULT);
        assertEquals(List.of(1, ex, ex, 4, out, launch, out, ex, launch, ex, out, args[10], list, json, 16, event, Typeface.DEFAULT), got);
        // Kind 14 needs a built activity, and the token it is given comes back as the result
        // Intent's token extra.
        VKCaptchaWebViewActivity captcha = Robolectric.buildActivity(VKCaptchaWebViewActivity.class).get();
        run(14, captcha, "token");
        assertEquals("token", shadowOf(captcha).getResultIntent().getStringExtra("token"));
    }

    @Test
    public void transitionKinds() {
        FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication()) {
            public void endViewTransition(android.view.View view) { got.add(view); }
        };
        run(18, view, view);
        Runnable failing = () -> { throw new IllegalStateException(); };
        // The helper's finish is still recorded even though the runnable's exception reaches the
        // caller.
        assertThrows(IllegalStateException.class, () -> run(19, (transition.TransitionHelper) () -> got.add("finish"), failing));
        assertEquals(List.of(view, "finish"), got);
    }
}
