/*
 * Starts a VPN session and shares its state with AuroraVpnService through the service's fields.
 * The steps run in order: claim the running flag, reset the stop flags, close any old tun
 * interface, then build and establish a new one. Next it requests a network and registers the
 * dialer controller, each at most once, then prepares Xray and starts it from the config JSON.
 * Finally it starts the tunnel thread on the tun descriptor and a monitor thread. If establishing
 * the interface or starting Xray fails, the task logs, stops the service and returns before the
 * tunnel starts.
 */
package app.ping;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.runtime.DispatchTask;

import auth.MethodCallDispatcher;

import checks.Preconditions;

import com.quatetix.aurora.AuroraVpnService;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import libXray.LibXray;

import org.json.JSONObject;

import xray.XrayBridge;

public final class VpnStartTask implements Runnable {
    public final AuroraVpnService service;
    public final String config;
    public final String datDir;
    public final String hevConfig;
    public final ArrayList disallowedApps;

    public VpnStartTask(AuroraVpnService auroraVpnService, String config, String datDir, String hevConfig, ArrayList disallowedApps) {
        this.service = auroraVpnService;
        this.config = config;
        this.datDir = datDir;
        this.hevConfig = hevConfig;
        this.disallowedApps = disallowedApps;
    }

    @Override
    public final void run() {
        try {
            final AuroraVpnService auroraVpnService = this.service;
            String config = this.config;
            final String datDir = this.datDir;
            final String hevConfig = this.hevConfig;
            ArrayList disallowedApps = this.disallowedApps;
            // Atomic claim on a static flag: a second start while the flag is set returns at once.
            if (!AuroraVpnService.running.compareAndSet(false, true)) {
                return;
            }
            // Cleared so a stop request left over from an earlier session does not end this one at
            // the check after Xray starts.
            auroraVpnService.stopRequested.set(false);
            auroraVpnService.stopped = false;
            try {
                ParcelFileDescriptor previous = auroraVpnService.tunInterface;
                if (previous != null) {
                    previous.close();
                }
                // The field is nulled even if close throws, and that error is discarded.
                auroraVpnService.tunInterface = null;
            } catch (Throwable closeError) {
                ResultKt.createFailure(closeError);
            }
            VpnService.Builder builder = auroraVpnService.new Builder().setSession("Aurora VPN").addAddress("100.64.0.1", 24).addDnsServer("8.8.8.8").addDnsServer("1.1.1.1").addRoute("0.0.0.0", 0).setMtu(1500).setBlocking(false).addDisallowedApplication(auroraVpnService.getPackageName());
            Preconditions.checkNotNullExpressionValue(builder, "addDisallowedApplication(...)");
            Iterator it = disallowedApps.iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                // Errors for a single package, such as one that is not installed, are ignored so
                // one bad name does not block the start.
                try {
                    Intrinsics.checkNotNull(builder.addDisallowedApplication(packageName));
                } catch (Exception ignored) {
                }
            }
            final AppLogger appLogger = AppLogger.instance;
            appLogger.logInfo("start: establishing tun (server=" + auroraVpnService.serverAddress + ")");
            ParcelFileDescriptor establish = builder.establish();
            // establish returns null when the app is not prepared for VPN or permission was
            // revoked; the running flag is released so a later start can try again.
            if (establish == null) {
                appLogger.logError("VpnService.Builder.establish() returned null");
                AuroraVpnService.running.set(false);
                auroraVpnService.stopSelf();
                return;
            }
            auroraVpnService.tunInterface = establish;
            ParcelFileDescriptor current = auroraVpnService.tunInterface;
            Intrinsics.checkNotNull(current);
            // The raw descriptor number goes to the tunnel thread below, while the
            // ParcelFileDescriptor stays in tunInterface.
            int fd = current.getFd();
            // networkRequested is set only after requestNetwork succeeds, so a failed request is
            // only logged and is tried again on the next start.
            if (!auroraVpnService.networkRequested) {
                Object requestResult;
                try {
                    Object value = auroraVpnService.connectivityManager.getValue();
                    Preconditions.checkNotNullExpressionValue(value, "getValue(...)");
                    Object requestValue = auroraVpnService.networkRequest.getValue();
                    Preconditions.checkNotNullExpressionValue(requestValue, "getValue(...)");
                    ((ConnectivityManager) value).requestNetwork((NetworkRequest) requestValue, auroraVpnService.networkCallback);
                    auroraVpnService.networkRequested = true;
                    requestResult = Unit.INSTANCE;
                } catch (Throwable requestError) {
                    requestResult = ResultKt.createFailure(requestError);
                }
                Throwable failure = requestResult instanceof Result.Failure ? ((Result.Failure) requestResult).exception : null;
                if (failure != null) {
                    Log.e("AuroraVpnService", "requestNetwork failed: " + failure.getMessage());
                }
            }
            // The flag keeps later starts from registering a second controller with the native
            // library.
            if (!auroraVpnService.dialerRegistered) {
                LibXray.registerDialerController(new MethodCallDispatcher(5, auroraVpnService));
                auroraVpnService.dialerRegistered = true;
            }
            // The data directory is set before Xray is started from the config.
            LibXray.initEnv(datDir);
            try {
                JSONObject put = new JSONObject().put("configJSON", config);
                Preconditions.checkNotNullExpressionValue(put, "put(...)");
                XrayBridge.call("runXrayFromJson", put);
            } catch (Exception e) {
                AppLogger.instance.logError("Xray failed to start: " + e.getMessage());
                auroraVpnService.stopVpn();
                return;
            }
            // A stop that arrived while Xray was starting ends the task here, before any tunnel
            // thread starts or state is sent.
            if (auroraVpnService.stopRequested.get()) {
                return;
            }
            // The start call can return without error while Xray is not running, so this check
            // guards the tunnel start.
            if (!XrayBridge.isXrayRunning()) {
                AppLogger.instance.logError("Xray not running after start, aborting");
                auroraVpnService.stopVpn();
                return;
            }
            final AppLogger appLogger2 = AppLogger.instance;
            appLogger2.writeLog("Xray started");
            Thread.sleep(300L);
            // Kind 0 WorkerTask runs the native tunnel on the tun descriptor with hevConfig; it
            // starts only after Xray is confirmed up and the pause above has passed.
            Thread thread = new Thread(new WorkerTask(fd, hevConfig, auroraVpnService));
            thread.start();
            auroraVpnService.tunnelThread = thread;
            // Listeners hear that the VPN is on only after the tunnel thread has started.
            auroraVpnService.notifyState(true);
            appLogger2.logInfo("VPN started \u2014 Xray+hev running, tun fd=" + fd);
            Thread thread2 = new Thread(new DispatchTask(2, auroraVpnService));
            thread2.setName("aurora-vpn-monitor");
            // Daemon, so the monitor thread alone never keeps the process alive.
            thread2.setDaemon(true);
            thread2.start();
        } catch (Throwable error) {
            // Checked exceptions, such as InterruptedException from the sleep, leave run unchanged
            // through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original throwable propagates as it is;
        // the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
