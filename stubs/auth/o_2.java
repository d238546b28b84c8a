// Stand-in for the google_sign_in_android plugin's Pigeon host API companion (the plugin can't be
// had here; R8 name auth.o_2): b(messenger, api) registers the api on the messenger under the API's
// channel name; a null api removes it.
package auth;

import io.flutter.plugin.common.BinaryMessenger;

public final class o_2 {
    public static final String CHANNEL = "dev.flutter.pigeon.google_sign_in_android.GoogleSignInApi";

    public static void b(BinaryMessenger messenger, p_2 api) {
        messenger.setMessageHandler(CHANNEL, api);
    }
}
