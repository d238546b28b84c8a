// Stand-in for the google_sign_in_android plugin's Pigeon AuthorizeFailure (the plugin can't be had
// here; R8 name auth.a_2): a failed sign-in's type, message and details.
package auth;

public final class a_2 extends c_2 {
    public final b_2 type;
    public final String message;
    public final Object details;

    public a_2(b_2 type, String message, Object details) {
        this.type = type;
        this.message = message;
        this.details = details;
    }
}
