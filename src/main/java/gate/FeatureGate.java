/*
 * Looks a gate up in a fixed map with one entry: an unknown name is on, a blank value is on, and
 * any other value is off.
 */
package gate;

import java.util.Collections;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Build-time gates, by name. A gate is on when the build leaves its value blank (or has none): the
 * same test (StringsKt.isBlank) MethodCallDispatcher applies to the client ids before it refuses a
 * sign-in as NOT_CONFIGURED. The values are the ones this build carries in that code.
 */
public final class FeatureGate {
    private static final Map<String, String> VALUES = Collections.singletonMap("VK_CLIENT_ID", "YOUR_VK_CLIENT_ID");

    private FeatureGate() {
    }

    public static boolean isEnabled(String name) {
        String value = VALUES.get(name);
        // Example: isEnabled("VK_CLIENT_ID") finds a non-blank value and returns false, while any
        // other name returns true.
        return value == null || StringsKt.isBlank(value);
    }
}
