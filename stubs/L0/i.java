// Stand-in for androidx.activity's ActivityResultContract.SynchronousResult (served only as an AAR,
// kept off the class path here; R8 name L0.i): the result value (b) known without launching.
package L0;

public final class i {
    public final Object b;

    public i(Object value) {
        this.b = value;
    }
}
