/*
 * Waits for one activity result and converts it for a single stored callback. A result under
 * request code 53294 is parsed from its intent into a PlatformAuthResult, or into an API_EXCEPTION
 * value if parsing throws O0.e_2. SignInPlugin sets activity and registers this object as a result
 * listener.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.flutter.plugin.common.PluginRegistry;

public final class GoogleSignInHandler implements PluginRegistry.ActivityResultListener, p_2 {

    /**
     * One-shot: it is cleared before the intent is parsed, so a repeated result finds null and is
     * only logged.
     */
    public k_2 pendingCallback;
    public Activity activity;
    public final Context context;
    public final q_2 signInClientA;
    public final q_2 signInClientB;
    public final q_2 signInClientC;

    public GoogleSignInHandler(Context context, q_2 signInClientA, q_2 signInClientB, q_2 signInClientC) {
        this.context = context;
        this.signInClientA = signInClientA;
        this.signInClientB = signInClientB;
        this.signInClientC = signInClientC;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes return false at once, leaving the result to other listeners.
        if (requestCode == 53294) {
            k_2 callback = pendingCallback;
            if (callback != null) {
                pendingCallback = null;
                try {
                    J0.a_2 result = q_2.g(context).d(intent);
                    W0.a_2.n(callback, new PlatformAuthResult(result.b, result.a_5, result.d));
                    return true;
                } catch (O0.e_2 e) {
                    W0.a_2.n(callback, new a_2(b_2.API_EXCEPTION, e.getMessage(), null));
                    return false;
                }
            }
            Log.e("google_sign_in", "Unexpected authorization result callback");
        }
        return false;
    }
}
