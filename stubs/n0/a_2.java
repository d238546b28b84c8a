// Stand-in for androidx.profileinstaller's DeviceProfileWriter (served only as an AAR, kept off the
// class path here; R8 name n0.a_2): the diagnostics callback (c) its results are reported to.
package n0;

public final class a_2 {
    public final Object c;

    public a_2(d_2 diagnostics) {
        this.c = diagnostics;
    }
}
