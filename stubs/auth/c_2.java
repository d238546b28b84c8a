// Stand-in for the google_sign_in_android plugin's Pigeon AuthorizeResult (the plugin can't be had
// here; R8 name auth.c_2): the base of a sign-in's outcome.
package auth;

public abstract class c_2 {
    public c_2() {
    }
}
