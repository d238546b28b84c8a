// Stand-in for the google_sign_in_android plugin's Pigeon host API (the plugin can't be had here;
// R8 name auth.p_2) and its companion n, whose setUp is o_2.b.
package auth;

public interface p_2 {
    o_2 n = new o_2();
}
