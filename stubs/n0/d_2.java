// Stand-in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback (served only as an
// AAR, kept off the class path here; R8 name n0.d_2): k(code, data) is onResultReceived.
package n0;

public interface d_2 {
    void k(int code, Object data);
}
