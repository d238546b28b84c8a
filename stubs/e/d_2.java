// Stand-in for androidx.activity's ActivityResultRegistry.CallbackAndContract (served only as an
// AAR, kept off the class path here; R8 name e.d_2): the registered callback (a).
package e;

public final class d_2 {
    public final b_2 a;

    public d_2(b_2 callback) {
        this.a = callback;
    }
}
