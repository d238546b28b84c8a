// Stand-in for androidx.activity's ActivityResultCallback (served only as an AAR, kept off the class
// path here; R8 name e.b_2): a(result) is onActivityResult.
package e;

public interface b_2 {
    void a(Object result);
}
