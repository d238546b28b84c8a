/*
 * A foreground service driven by intents. A start checks its extras, records the server name and
 * the kill-switch flag, posts the notification and hands the slow bring-up to VpnStartTask on its
 * own thread. A stop request, or any uncaught error in that thread, runs stopVpn. The flags and
 * the StateHolder are static, so other code in the process can read them without binding to an
 * instance. Each state change is broadcast within the app and repeated in the notification text.
 */
package com.quatetix.aurora;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.ping.AppLogger;
import app.ping.NetworkWatcher;
import app.ping.ProviderFactory;
import app.ping.VpnStartTask;
import app.webview.ActionReceiver;

import hev.htproxy.TProxyService;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONObject;

import stateflow.StateHolder;

import xray.XrayBridge;

/**
 * The VPN: VPN_START builds the tun and brings Xray and the hev tunnel up (VpnStartTask on a
 * worker thread), VPN_STOP tears them down, and a VPN_STATE_QUERY broadcast is answered with a
 * VPN_STATE broadcast. The service runs in the foreground with notification 1.
 */
public final class AuroraVpnService extends VpnService {
    public static final String LOG_TAG = "AuroraVpnService";
    public static final String ACTION_START = "com.quatetix.aurora.VPN_START";
    public static final String ACTION_STOP = "com.quatetix.aurora.VPN_STOP";
    public static final String ACTION_STATE = "com.quatetix.aurora.VPN_STATE";
    public static final String ACTION_STATE_QUERY = "com.quatetix.aurora.VPN_STATE_QUERY";
    public static final String CHANNEL_ID = "aurora_vpn";
    public static final int NOTIFICATION_ID = 1;

    /** True from a start's claim until the stop; only one start may hold it. */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    /** Cleared by the monitor when the kill switch tears the tunnel down. */
    public static final AtomicBoolean tunnelRunning = new AtomicBoolean(false);
    /** The last state set; null before any. */
    public static final StateHolder runningState = new StateHolder(null);
    /** Written over a log before its kept tail is appended back. */
    public static final byte[] emptyContent = new byte[0];

    /**
     * Set first thing in stopVpn, before any part is torn down.
     */
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public volatile boolean stopped = true;
    /**
     * stopVpn clears this field before closing it, so a descriptor is closed by a single stop.
     */
    public volatile ParcelFileDescriptor tunInterface;
    /**
     * Never null, so buildNotification can call isEmpty on it. A start without server_name leaves
     * it empty, and the text then reads just Connected.
     */
    public volatile String serverAddress = "";
    public volatile boolean killSwitch;
    /**
     * Cleared on every accepted start and every stop. While it is true, the notification shows the
     * blocked text before any connected text.
     */
    public volatile boolean blocked;
    public volatile Thread tunnelThread;
    public volatile Thread xrayThread;
    public boolean networkRequested;
    public boolean dialerRegistered;
    public final Lazy connectivityManager = LazyKt.lazy(new ProviderFactory(0, this));
    /**
     * Asks for networks that have internet access and are not VPNs, so the request cannot be met
     * by this service's own tun.
     */
    public final Lazy networkRequest = LazyKt.lazy(() -> new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build());
    public final NetworkWatcher networkCallback = new NetworkWatcher(this);
    public final ActionReceiver stateQueryReceiver = new ActionReceiver(1, this);

    @Override
    public void onCreate() {
        super.onCreate();
        File logDir = new File(getFilesDir(), "logs");
        logDir.mkdirs();
        AppLogger.logFile = new File(logDir, "service.log");
        // Notification channels exist from API 26 on and must be created before a notification can
        // use CHANNEL_ID. IMPORTANCE_LOW shows it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        }
        IntentFilter filter = new IntentFilter(ACTION_STATE_QUERY);
        // The export flag can be passed from API 33 on, and RECEIVER_NOT_EXPORTED stops other apps
        // from sending the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateQueryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateQueryReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            String xrayConfigJson = intent.getStringExtra("xray_config_json");
            String datDir = intent.getStringExtra("dat_dir");
            String tunnelConfigPath = intent.getStringExtra("tunnel_config_path");
            String serverName = intent.getStringExtra("server_name");
            ArrayList<String> excluded = intent.getStringArrayListExtra("excluded_packages");
            // server_name and excluded_packages are optional, but the Xray config, the dat
            // directory and the tunnel config path are required.
            if (xrayConfigJson == null || datDir == null || tunnelConfigPath == null) {
                AppLogger.instance.logError("start: missing start extras");
                // A malformed start stops the service only when no VPN is running, so it cannot
                // end a live session.
                if (!running.get()) {
                    stopSelf();
                }
                return START_NOT_STICKY;
            }
            // A second start while running is ignored, and the session keeps its server name and
            // kill-switch setting.
            if (running.get()) {
                return START_NOT_STICKY;
            }
            serverAddress = serverName != null ? serverName : "";
            killSwitch = intent.getBooleanExtra("kill_switch", false);
            blocked = false;
            // The service goes foreground here on the calling thread, before the worker starts.
            // Because running was just seen false, this first notification reads Disconnected and
            // is not ongoing.
            startForeground(NOTIFICATION_ID, buildNotification());
            Thread starter = new Thread(new VpnStartTask(this, xrayConfigJson, datDir, tunnelConfigPath, excluded != null ? excluded : new ArrayList<String>()), "aurora-vpn-start");
            // Any throwable that escapes the start task is logged, and stopVpn then runs on this
            // worker thread to undo whatever the task brought up.
            starter.setUncaughtExceptionHandler((thread, error) -> {
                AppLogger.instance.logError("start failed: " + error);
                stopVpn();
            });
            starter.start();
        } else if (ACTION_STOP.equals(action)) {
            stopVpn();
        }
        // Not sticky, so if the process is killed the system does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    /**
     * Stops everything a start brought up, in order: stop requested, Xray, tunnel, tun, running;
     * then the state false is broadcast and the service stops.
     */
    public final void stopVpn() {
        stopRequested.set(true);
        AppLogger.instance.logInfo("stop: stopping VPN");
        // Each teardown step has its own try, so even when one part fails to stop, the tun is
        // still closed, the flags cleared and false broadcast.
        try {
            XrayBridge.call("stopXray", new JSONObject());
        } catch (Throwable e) {
            AppLogger.instance.logWarn("stopXray failed: " + e.getMessage());
        }
        try {
            TProxyService.INSTANCE.TProxyStopService();
        } catch (Throwable e) {
            AppLogger.instance.logWarn("tunnel stop failed: " + e.getMessage());
        }
        tunnelRunning.set(false);
        // The field is read once and cleared before the close, so any later reader sees no
        // interface.
        ParcelFileDescriptor tun = tunInterface;
        tunInterface = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (Throwable e) {
                AppLogger.instance.logWarn("tun close failed: " + e.getMessage());
            }
        }
        running.set(false);
        stopped = true;
        blocked = false;
        updateState(false);
        // Removes the notification. stopSelf then ends the service, and its onDestroy skips
        // stopVpn because running is already false.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /** The monitor's stop when Xray died without the kill switch: the whole service goes. */
    public final void stopService() {
        stopVpn();
    }

    /** Sets and broadcasts the state, and shows it in the notification. */
    public final void notifyState(boolean isRunning) {
        // Only true sets tunnelRunning, and false leaves it unchanged. Example: with running and
        // tunnelRunning both true and server x, the notification reads Connected to x.
        if (isRunning) {
            tunnelRunning.set(true);
        }
        updateState(isRunning);
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
    }

    /** Sets the state and broadcasts it as VPN_STATE to this app. */
    public final void updateState(boolean isRunning) {
        runningState.setValue(isRunning);
        applyRunningState(isRunning);
    }

    /** Broadcasts state (null before any state counts as not running) as VPN_STATE to this app. */
    public final void applyRunningState(Boolean state) {
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()).putExtra("running", state != null && state));
    }

    /**
     * The text is picked in order: blocked first, then connected only when running and
     * tunnelRunning are both true, otherwise Disconnected. Only the Disconnected notification can
     * be swiped away.
     */
    public final Notification buildNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        String text;
        if (blocked) {
            text = "Kill switch: traffic blocked";
        } else if (running.get() && tunnelRunning.get()) {
            text = serverAddress.isEmpty() ? "Connected" : "Connected to " + serverAddress;
        } else {
            text = "Disconnected";
        }
        return builder.setSmallIcon(R.drawable.ic_vpn)
                .setContentTitle("Aurora VPN")
                .setContentText(text)
                .setOngoing(!text.equals("Disconnected"))
                .build();
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed while still running, it still gets the full teardown and the
        // false broadcast.
        if (running.get()) {
            stopVpn();
        }
        if (networkRequested) {
            try {
                ((ConnectivityManager) connectivityManager.getValue()).unregisterNetworkCallback(networkCallback);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "unregisterNetworkCallback: " + e.getMessage());
            }
            networkRequested = false;
        }
        // Unregistering throws if the receiver is not registered. That error is ignored, so
        // super.onDestroy still runs.
        try {
            unregisterReceiver(stateQueryReceiver);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }
}
