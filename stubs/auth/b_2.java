// Stand-in for the google_sign_in_android plugin's Pigeon AuthorizeFailureType (the plugin can't be
// had here; R8 name auth.b_2).
package auth;

public enum b_2 {
    AUTHORIZE_FAILURE,
    PENDING_INTENT_EXCEPTION,
    API_EXCEPTION,
    NO_ACTIVITY
}
