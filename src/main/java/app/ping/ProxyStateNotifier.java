/*
 * Coroutine body that reports the proxy's on/off state to the Flutter side by sending the enabled
 * flag through the activity's event sink. create copies both the activity and the flag into the
 * new instance, so each launch reports the value captured when the task was built.
 */
package app.ping;

import io.flutter.plugin.common.EventChannel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import com.quatetix.aurora.MainActivity;

public final class ProxyStateNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final boolean enabled;

    public ProxyStateNotifier(MainActivity mainActivity, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProxyStateNotifier(this.activity, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProxyStateNotifier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The sink is read at run time; when it is null, no listener is attached and the state is
        // dropped, not queued.
        EventChannel.EventSink sink = this.activity.eventSink;
        if (sink != null) {
            sink.success(Boolean.valueOf(this.enabled));
        }
        return Unit.INSTANCE;
    }
}
