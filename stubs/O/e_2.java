// Stand-in for a lambda of androidx.credentials' play-services provider (served only as an AAR,
// kept off the class path here; R8 name O.e_2): invoke(value) runs its body with the task's result.
package O;

public interface e_2 {
    Object invoke(Object value);
}
