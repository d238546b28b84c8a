/*
 * An immutable pair of login settings handed to the sign-in page together. Both strings are stored
 * exactly as given, with no checks.
 */
package auth;

/**
 * The Yandex login page's options: the client id and the OAuth domain of the redirect URL.
 */
public final class AuthOptions {
    public final String clientId;
    public final String domain;

    public AuthOptions(String clientId, String domain) {
        this.clientId = clientId;
        this.domain = domain;
    }
}
