package app.ping;

import c3.x_2;

import com.quatetix.aurora.MainActivity;

/**
 * Sends enabled to the activity's eventSink. When eventSink is null the value is dropped, not
 * queued.
 */
public final class ProxyStateNotifier extends L2.h_2 implements S2.p_2 {
    public final MainActivity activity;
    public final boolean enabled;

    public ProxyStateNotifier(MainActivity mainActivity, boolean enabled, J2.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final J2.d_2 create(Object obj, J2.d_2 continuation) {
        return new ProxyStateNotifier(this.activity, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProxyStateNotifier) create((x_2) obj, (J2.d_2) obj2)).invokeSuspend(G2.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a.a_2.R(obj);
        x2.g_2 sink = this.activity.eventSink;
        if (sink != null) {
            sink.a(Boolean.valueOf(this.enabled));
        }
        return G2.j_2.a;
    }
}
