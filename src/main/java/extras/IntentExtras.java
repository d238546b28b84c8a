/*
 * Static helpers that read typed extras from result intents, using the call that suits the running
 * Android version.
 */
package extras;

import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

/**
 * Reads the extras of an activity result intent.
 */
public final class IntentExtras {
    private IntentExtras() {
    }

    /** The exception a sign-in result carries under com.yandex.authsdk.EXTRA_ERROR, or null. */
    public static Object readException(Intent intent) {
        // Returns the stored Serializable without a type, so its class is not checked here.
        return intent.getSerializableExtra("com.yandex.authsdk.EXTRA_ERROR");
    }

    /** The Parcelable under key when it is of type cls, else null; the typed read from API 33 on. */
    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T readParcelable(Intent intent, String key, Class<T> cls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(key, cls);
        }
        Parcelable value = intent.getParcelableExtra(key);
        // The untyped read is filtered with isInstance, so a value of the wrong type gives null
        // instead of a ClassCastException.
        return cls.isInstance(value) ? cls.cast(value) : null;
    }
}
