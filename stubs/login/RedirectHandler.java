// Stand-in for the Yandex auth SDK's redirect handler (the SDK can't be had here): turns the finish
// URL's fragment into the result intent: the token under EXTRA_TOKEN, or an error under EXTRA_ERROR
// (the URL's error, or a state other than the one the login started with).
package login;

import android.content.Intent;
import android.net.Uri;

import auth.LoginToken;
import auth.YandexAuthException;

public final class RedirectHandler {
    private final String state;

    public RedirectHandler(String state) {
        this.state = state;
    }

    public Intent buildResult(Uri uri) {
        Intent result = new Intent();
        String fragment = uri.getEncodedFragment();
        Uri params = new Uri.Builder().encodedQuery(fragment != null ? fragment : "").build();
        String error = params.getQueryParameter("error");
        String token = params.getQueryParameter("access_token");
        if (error != null) {
            result.putExtra("com.yandex.authsdk.EXTRA_ERROR", new YandexAuthException(error));
        } else if (state != null && !state.equals(params.getQueryParameter("state"))) {
            result.putExtra("com.yandex.authsdk.EXTRA_ERROR", new YandexAuthException("security.error"));
        } else if (token != null) {
            result.putExtra("com.yandex.authsdk.EXTRA_TOKEN", new LoginToken(token));
        }
        return result;
    }
}
