/*
 * Runnable whose kind selects one of four jobs; each job uses code as its int argument and casts
 * payload and target as that kind needs. Kind 0 starts the native tunnel on the tun descriptor and
 * stops the service if the tunnel refuses or fails. Kind 1 hands a result value to a callback
 * found through code, or stores the value when no callback is registered. Kind 2 reports an
 * intent-sender failure as the result for code. Any other kind forwards code and target to the c
 * field of payload.
 */
package app.ping;

import android.content.Intent;
import android.content.IntentSender;

import com.quatetix.aurora.AuroraVpnService;

import hev.htproxy.TProxyService;

public final class WorkerTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int code;
    public final Object target;

    /**
     * The argument order is code, kind, payload, target, which differs from the field order.
     */
    public WorkerTask(int code, int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object recv = this.target;
        int code = this.code;
        final Object payload = this.payload;
        switch (kind) {
            case 0:
                final String hevConfig = (String) payload;
                final AuroraVpnService auroraVpnService = (AuroraVpnService) recv;
                String tag = AuroraVpnService.LOG_TAG;
                AppLogger appLogger = AppLogger.instance;
                appLogger.logInfo("hev-socks5-tunnel: starting, fd=" + code);
                try {
                    // This call runs on the task's own thread; a false result or any throwable,
                    // including errors from native loading, stops the service.
                    boolean started = TProxyService.INSTANCE.TProxyStartService(hevConfig, code);
                    appLogger.logInfo("hev-socks5-tunnel: start returned " + started);
                    if (!started) {
                        appLogger.logError("hev-socks5-tunnel refused to start");
                        auroraVpnService.stopSelf();
                    }
                } catch (Throwable th) {
                    AppLogger.instance.logError("hev-socks5-tunnel failed to load: " + th);
                    auroraVpnService.stopSelf();
                }
                return;
            case 1:
                c.i registry = (c.i) payload;
                final Object value = ((L0.i) recv).b;
                // code maps to a key through registry.a; if the code is unknown, the value is
                // dropped.
                String resultKey = (String) registry.a.get(code);
                if (resultKey == null) {
                    return;
                }
                e.d_2 entry = (e.d_2) registry.e.get(resultKey);
                // With no callback, the key is removed from g and the value is stored in f under
                // that key.
                if ((entry != null ? entry.a : null) == null) {
                    registry.g.remove(resultKey);
                    registry.f.put(resultKey, value);
                    return;
                }
                final e.b_2 resultCallback = entry.a;
                // The callback fires only if the key is still in d; removing it there means a
                // second delivery for the same key does not fire again.
                if (registry.d.remove(resultKey)) {
                    resultCallback.a(value);
                    return;
                }
                return;
            case 2:
                c.i resultRegistry = (c.i) payload;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) recv;
                // Delivers result code 0 with the AndroidX intent-sender request action and the
                // exception under its extra key.
                resultRegistry.a(code, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                return;
            default:
                ((n0.d_2) ((n0.a_2) payload).c).k(code, recv);
                return;
        }
    }

    /**
     * Shorthand for kind 0: code is the tun file descriptor and payload is the tunnel config.
     */
    public WorkerTask(int code, String hevConfig, AuroraVpnService auroraVpnService) {
        this.kind = 0;
        this.code = code;
        this.payload = hevConfig;
        this.target = auroraVpnService;
    }
}
