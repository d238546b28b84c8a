package app.ping;

import com.vk.id.AccessToken;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.VKIDAuthCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * Wraps handler so it can be passed where a VKIDAuthCallback is expected.
 */
public final class AuthCallbackAdapter implements VKIDAuthCallback {
    public final MethodChannel.Result handler;

    public AuthCallbackAdapter(MethodChannel.Result handler) {
        this.handler = handler;
    }

    // The outcome goes to handler as the Yandex sign-in replies: the token, CANCELED, or FAILED
    // with the description.
    @Override
    public void onAuth(AccessToken accessToken) {
        handler.success(accessToken.getToken());
    }

    @Override
    public void onFail(VKIDAuthFail fail) {
        if (fail instanceof VKIDAuthFail.Canceled) {
            handler.error("CANCELED", null, null);
        } else {
            handler.error("FAILED", fail.getDescription(), null);
        }
    }
}
