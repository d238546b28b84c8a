// Stand-in for the google_sign_in_android plugin's reply helper (the plugin can't be had here; R8
// name W0.a_2): n(callback, value) completes the callback with the value.
package W0;

import auth.k_2;

public final class a_2 {
    public static void n(k_2 callback, Object value) {
        callback.invoke(value);
    }
}
