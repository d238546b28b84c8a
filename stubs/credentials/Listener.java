// Stand-in for androidx.credentials' CredentialManagerCallback (served only as an AAR, kept off the
// class path here): a request's result goes to onResult, its error to onError.
package credentials;

public interface Listener<R, E> {
    void onResult(R result);

    void onError(E error);
}
