// Stand-in for the google_sign_in_android plugin's Pigeon reply callback (the plugin can't be had
// here; R8 name auth.k_2): receives the outcome of a pending sign-in.
package auth;

public interface k_2 {
    void invoke(Object result);
}
