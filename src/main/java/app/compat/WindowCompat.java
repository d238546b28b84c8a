/*
 * Thin static wrappers around newer platform calls for biometric prompts, key generation, window
 * insets and system bar appearance, each forwarding its arguments unchanged to the given builder,
 * view or controller.
 */
package app.compat;

import android.graphics.Insets;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowCompat {
    public static void setAllowedAuthenticators(BiometricPrompt.Builder builder, int auth) {
        builder.setAllowedAuthenticators(auth);
    }

    public static void setKeyAuthParams(KeyGenParameterSpec.Builder builder, int auth) {
        // A timeout of 0 means each use of the key needs a fresh authentication by one of the
        // allowed authenticator types.
        builder.setUserAuthenticationParameters(0, auth);
    }

    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void setInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsets) {
        // setSystemBarsAppearance takes the new appearance bits first and a mask second; giving
        // the same bit in both sets it, while the clear methods below pass 0 with that mask so
        // only that bit is unset.
        windowInsets.setSystemBarsAppearance(0x00000008, 0x00000008);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsets) {
        windowInsets.setSystemBarsAppearance(0x00000000, 0x00000008);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsets) {
        windowInsets.setSystemBarsAppearance(0x00000010, 0x00000010);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsets) {
        windowInsets.setSystemBarsAppearance(0x00000000, 0x00000010);
    }
}
