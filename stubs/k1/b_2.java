// Stand-in for Play services Tasks' OnSuccessListener (not to be had here; R8 name k1.b_2): a(result)
// is onSuccess.
package k1;

public interface b_2 {
    void a(Object result);
}
