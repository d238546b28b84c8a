// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is served only as an
// AAR, kept off the class path here; R8 name androidx.lifecycle.H_2): the started (a) and resumed
// (b) counters, the pause-sent (c) and stop-sent (d) flags, and the process lifecycle registry (f).
// As in the library, both flags start true.
package androidx.lifecycle;

/**
 * Nothing here moves the counters or dispatches lifecycle events.
 */
public final class H_2 implements LifecycleOwner {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final LifecycleRegistry f = LifecycleRegistry.Companion.createUnsafe(this);

    @Override
    public Lifecycle getLifecycle() {
        return f;
    }
}
