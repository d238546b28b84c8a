/*
 * Runs WindowCompat and WebViewActivity under Robolectric. One test calls onCreateWindow on
 * act.c's chrome client, checks that a link followed in the popup loads in act.c, then checks that
 * only the close broadcast finishes the activity. The other hands recording fakes to each
 * WindowCompat helper and compares the ordered list of what they recorded.
 */
package relays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.*;
import android.security.keystore.KeyGenParameterSpec;
import android.view.*;
import android.webkit.*;
import app.compat.*;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WindowRelayTest extends RelayTest {
    private Object record(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            got.add(Arrays.toString(args));
            return Uri.parse("http://a/");
        });
    }

    @Test
    public void closeAndPopup() {
        WebViewActivity act = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView.WebViewTransport t = act.c.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = t;
        // Not a dialog, from a user gesture: the chrome client is expected to put the new popup
        // WebView into this transport, which is read back next.
        shadowOf(act.c).getWebChromeClient().onCreateWindow(act.c, false, true, msg);
        WebView popup = t.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, (WebResourceRequest) record(WebResourceRequest.class));
        assertEquals("http://a/", shadowOf(act.c).getLastLoadedUrl());
        // The first broadcast must leave the activity running and only the second finishes it;
        // idling the main looper delivers each broadcast before the next check.
        for (String action : new String[]{"other action", "close action"}) {
            assertFalse(act.isFinishing());
            act.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.isFinishing());
    }

    @Test
    public void compatCallsAndInsets() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        WindowCompat.setAllowedAuthenticators(new BiometricPrompt.Builder(act) {
            public BiometricPrompt.Builder setAllowedAuthenticators(int a) { got.add(a); return this; }
        }, 15);
        WindowCompat.clearInsetsAnimationCallback(new View(act) {
            public void setWindowInsetsAnimationCallback(WindowInsetsAnimation.Callback cb) { got.add(cb); }
        });
        // Each bars call records an appearance and mask pair: setting gives the flag in both
        // places, clearing gives 0 and the flag.
        WindowInsetsController bars = (WindowInsetsController) record(WindowInsetsController.class);
        WindowCompat.setLightStatusBars(bars);
        WindowCompat.clearLightStatusBars(bars);
        WindowCompat.setLightNavigationBars(bars);
        WindowCompat.clearLightNavigationBars(bars);
        KeyGenParameterSpec.Builder key = new KeyGenParameterSpec.Builder("k", 4);
        WindowCompat.setKeyAuthParams(key, 3);
        got.add(key.build().getUserAuthenticationType());
        WindowInsets.Builder ins = new WindowInsets.Builder();
        WindowCompat.setInsets(ins, 1, Insets.of(1, 2, 3, 4));
        got.add(ins.build().getInsets(1));
        assertEquals(Arrays.asList(15, null, "[8, 8]", "[0, 8]", "[16, 16]", "[0, 16]", 3, Insets.of(1, 2, 3, 4)), got);
        // WindowInsetsProvider must report the same insets as the window manager's current metrics
        // for this activity.
        assertEquals(act.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsProvider.instance.computeWindowInsets(act).insets);
    }
}
