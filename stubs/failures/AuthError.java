// Stand-in for androidx.credentials' credential error (served only as an AAR, kept off the class
// path here): the error a selector request reports when authentication fails.
package failures;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
