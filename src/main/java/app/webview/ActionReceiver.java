/*
 * One broadcast receiver class serves several owners, chosen by mode: 0 finishes a web view
 * activity on the close action, 1 pushes the service's current running state back into the
 * service, 2 records the running flag on the main activity, completes its pending waiter and
 * launches a notifier coroutine, and any other mode calls onBroadcast. receiver must have the type
 * its mode expects, or the cast throws ClassCastException.
 */
package app.webview;

import app.ping.ProxyStateNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callbacks.BroadcastTarget;

import com.quatetix.aurora.AuroraVpnService;
import com.quatetix.aurora.MainActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import stateflow.StateHolder;

import stateflowmarkers.Markers;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineStart;

public final class ActionReceiver extends BroadcastReceiver {
    public final int mode;
    public final Object receiver;

    public ActionReceiver(int mode, Object receiver) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) this.receiver).finish();
                    return;
                }
                return;
            case 1:
                AuroraVpnService vpn = (AuroraVpnService) this.receiver;
                StateHolder flow = AuroraVpnService.runningState;
                // The value is read raw through the holder's updater, so it may still be the null
                // marker; after mapping, applyRunningState receives a null Boolean when no state
                // is set.
                Object uninitialized = StateHolder.VALUE_UPDATER.get(flow);
                // The holder stores a marker object in place of null.
                if (uninitialized == Markers.NULL_VALUE) {
                    uninitialized = null;
                }
                vpn.applyRunningState((Boolean) uninitialized);
                return;
            case 2:
                boolean isRunning = false;
                // A null intent and a missing extra both count as not running.
                if (intent != null) {
                    isRunning = intent.getBooleanExtra("running", false);
                }
                ((MainActivity) this.receiver).vpnRunning = isRunning;
                CompletableDeferred deferred = ((MainActivity) this.receiver).vpnStateDeferred;
                // deferred is null when nothing is waiting; complete only takes effect on its
                // first call, so a later broadcast leaves the first answer in place while
                // vpnRunning still updates.
                if (deferred != null) {
                    deferred.complete(isRunning);
                }
                BuildersKt.launch(((MainActivity) this.receiver).activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxyStateNotifier(((MainActivity) this.receiver), isRunning, null));
                return;
            default:
                ((BroadcastTarget) this.receiver).onBroadcast();
                return;
        }
    }
}
