// Stand-in for androidx.credentials' request output (served only as an AAR, kept off the class path
// here): the value a successful credential request hands to its callback.
package credentials;

public interface Output {
}
