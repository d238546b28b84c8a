package app.ping;

import com.vk.id.auth.VKIDAuthCallback;

/**
 * Wraps handler so it can be passed where a VKIDAuthCallback is expected.
 */
public final class AuthCallbackAdapter implements VKIDAuthCallback {
    public final M1.j_2 handler;

    public AuthCallbackAdapter(M1.j_2 handler) {
        this.handler = handler;
    }
}
