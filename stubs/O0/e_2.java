// Stand-in for Play services' ApiException (not to be had here; R8 name O0.e_2): the message is
// "<status code>: <status message>".
package O0;

public class e_2 extends Exception {
    public final int statusCode;

    public e_2(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusCode = statusCode;
    }
}
