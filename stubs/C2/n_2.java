// Stand-in for an R8 outline of string concatenation (R8 name C2.n_2): m(a, b) is a + b.
package C2;

public final class n_2 {
    private n_2() {
    }

    public static String m(String first, String second) {
        return first + second;
    }
}
