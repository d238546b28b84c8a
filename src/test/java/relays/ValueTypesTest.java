/*
 * Checks that four auth and web-view value types compare by value, hash consistently and print one
 * fixed toString text each.
 */
package relays;

import static org.junit.Assert.*;

import app.webview.*;
import auth.*;
import java.util.*;
import org.junit.Test;

public class ValueTypesTest {
    /**
     * a and b are built separately with equal values, so the first two asserts need value-based
     * equals and hashCode; other differs in one field, and text checks that equals rejects an
     * object of another type.
     */
    private static void same(Object a, Object b, Object other, String text) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, other);
        assertNotEquals(a, text);
        assertEquals(text, a.toString());
    }

    @Test
    public void equalityHashText() {
        same(new BrowserOptions(true), new BrowserOptions(true), new BrowserOptions(false), "BrowserOptions(showTitle=true)");
        Map<String, String> headers = Map.of("a", "b");
        same(new WebViewOptions(true, false, headers), new WebViewOptions(true, false, Map.of("a", "b")), new WebViewOptions(false, true, headers),
                "WebViewOptions(enableJavaScript=true, enableDomStorage=false, headers={a=b})");
        List<String> s = List.of("s");
        same(new PlatformAuthRequest(s, "d", "e", null), new PlatformAuthRequest(s, "d", "e", null), new PlatformAuthRequest(s, "d", "f", null),
                "PlatformAuthorizationRequest(scopes=[s], hostedDomain=d, accountEmail=e, serverClientIdForForcedRefreshToken=null)");
        // The other result differs only by a null versus non-null serverAuthCode, so a null field
        // must still take part in equality.
        same(new PlatformAuthResult("t", null, s), new PlatformAuthResult("t", null, s), new PlatformAuthResult("t", "c", s),
                "PlatformAuthorizationResult(accessToken=t, serverAuthCode=null, grantedScopes=[s])");
    }
}
