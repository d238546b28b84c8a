// Stand-in for the failed outcome of an androidx.credentials selector request (served only as an
// AAR, kept off the class path here): it carries the exception.
package result;

public final class Failure {
    public final Exception exception;

    public Failure(Exception exception) {
        this.exception = exception;
    }
}
