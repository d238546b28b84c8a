// Stand-in for Play services Tasks' OnFailureListener (not to be had here; R8 name k1.c_2): b(e) is
// onFailure.
package k1;

public interface c_2 {
    void b(Exception exception);
}
