/*
 * Hosts the Flutter UI and connects its platform channels to native VPN, sign-in and APK-install
 * handlers. To start the VPN, the start parameters and the Dart result are stored in the pending
 * fields. When the VPN permission result comes back through onActivityResult, they are read, sent
 * to AuroraVpnService by startVpnService, and then cleared. VPN state reaches Dart through
 * eventSink while Dart listens on the state channel, and the activity's receiver is registered for
 * VPN_STATE broadcasts between onCreate and onDestroy. queryVpnState sends a query broadcast and
 * waits briefly on vpnStateDeferred, falling back to vpnRunning.
 */
package com.quatetix.aurora

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import auth.AuthCancelled
import auth.AuthFailure
import auth.AuthSuccess
import auth.LoginToken
import auth.MethodCallDispatcher
import auth.SignInPlugin
import auth.YandexAuthException
import extras.IntentExtras
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import install.ApkInstaller
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import launchers.PermissionLauncher
import app.webview.ActionReceiver
import app.ping.PingBatchTester
import app.ping.VpnContext
import xray.XrayBridge
import java.io.File

class MainActivity : FlutterActivity() {
    /**
     * Holds the Dart result while the VPN permission dialog is open; onActivityResult answers it
     * once and nulls it, so a repeated result for the same request code returns early.
     */
    @JvmField
    var pendingResult: MethodChannel.Result? = null
    /**
     * pendingXrayConfig, pendingDatDir and pendingTunnelConfig must all be non-null when
     * permission is granted, otherwise Dart gets STATE_LOST; pendingServerName may be null and
     * becomes an empty string.
     */
    @JvmField
    var pendingXrayConfig: String? = null
    @JvmField
    var pendingDatDir: String? = null
    @JvmField
    var pendingTunnelConfig: String? = null
    @JvmField
    var pendingServerName: String? = null
    @JvmField
    var pendingKillSwitch = false

    /**
     * Volatile so a write made on another thread is seen by queryVpnState, which uses this value
     * when no state answer arrives in time.
     */
    @Volatile
    @JvmField
    var vpnRunning = false
    val vpnChannelName = "com.quatetix.aurora/vpn"
    val vpnStateChannelName = "com.quatetix.aurora/vpn_state"
    @JvmField
    val vpnPermissionRequestCode = 1001
    @JvmField
    val notificationPermissionRequestCode = 1002
    /**
     * Non-null only between the state stream's onListen and onCancel.
     */
    @JvmField
    var eventSink: EventChannel.EventSink? = null
    /**
     * Handed as is to the service intent, then replaced by a new empty list after each permission
     * result.
     */
    @JvmField
    var excludedPackages: ArrayList<String> = ArrayList()
    /**
     * Set only for the span of one queryVpnState wait and reset to null afterwards.
     */
    @Volatile
    @JvmField
    var vpnStateDeferred: kotlinx.coroutines.CompletableDeferred<Boolean>? = null
    /**
     * Runs on the main thread without redispatch when already there; cancelling it in onDestroy
     * cancels every coroutine launched in it.
     */
    @JvmField
    val activityScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.Dispatchers.Main.immediate + kotlinx.coroutines.Job()
    )

    val vpnStateReceiver = ActionReceiver(2, this)

    /**
     * Its authCallback and clientLazy are read in the Yandex result branch of onActivityResult,
     * and it also serves the auth channel.
     */
    val pluginResultHandler = VpnContext(this)
    val permissionLauncher = PermissionLauncher(4, this)

    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        suspend fun measurePingLatency(
            activity: MainActivity, configs: List<String>, ports: List<String>, orderId: Int, credentials: String
        ): Int {
            // coroutineScope waits for any children the tester starts in this scope before the
            // result is checked.
            val batchResult: Int? = coroutineScope { PingBatchTester(this, ports, configs, activity, orderId).run() }
            if (batchResult != null) return batchResult

            // Fall back to testing each config one by one through the local SOCKS port.
            for (config in configs) {
                val file = File(activity.cacheDir, "aurora_ping_$orderId.json")
                try {
                    // A config whose file can't be written is skipped rather than failing the
                    // whole run.
                    file.writeText(config)
                } catch (e: Exception) {
                    continue
                }
                val delayMs: Long
                try {
                    // No catch here: an exception from measureDelay leaves this method after the
                    // finally block deletes the file.
                    delayMs = XrayBridge.measureDelay(
                        file.absolutePath,
                        if (credentials.isEmpty()) "socks5://127.0.0.1:$orderId"
                        else "socks5://$credentials@127.0.0.1:$orderId"
                    )
                } finally {
                    file.delete()
                }
                // 9999 is returned as a success; 10000 or a negative value moves on to the next
                // config.
                if (delayMs in 0L until 10000L) return delayMs.toInt()
                // Wait up to 500 ms for the core to become idle before the next attempt.
                var waited = 0
                // Polls in 50 ms steps, at most 10 times, and stops early once the core is no
                // longer busy.
                while (XrayBridge.isBusy() && waited < 500) {
                    delay(50L)
                    waited += 50
                }
            }
            // Reached when every config failed or the list was empty.
            return -1
        }

        @JvmStatic
        suspend fun queryVpnState(activity: MainActivity): Boolean {
            val d = kotlinx.coroutines.CompletableDeferred<Boolean>()
            activity.vpnStateDeferred = d
            runCatching {
                // Restricted to this app's package; a failed send is swallowed so the timeout
                // fallback still applies.
                activity.sendBroadcast(Intent("com.quatetix.aurora.VPN_STATE_QUERY").setPackage(activity.packageName))
            }
            // Only a timeout (null) falls back to vpnRunning; a completed false is returned as
            // false.
            val result = kotlinx.coroutines.withTimeoutOrNull(300L) { d.await() } ?: activity.vpnRunning
            activity.vpnStateDeferred = null
            return result
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handler = pluginResultHandler
        when (requestCode) {
            // Yandex login result
            7301 -> {
                val result = handler.authCallback ?: return
                handler.authCallback = null
                val client = handler.clientLazy.value

                // Any result other than RESULT_OK, or missing data, is treated as a cancel.
                val sdkResult = if (data != null && resultCode == RESULT_OK) {
                    val exception = IntentExtras.readException(data) as YandexAuthException?
                    if (exception != null) {
                        AuthFailure(exception)
                    } else {
                        // The token is read only when no exception is present; a missing token
                        // also counts as a cancel.
                        val token = IntentExtras.readParcelable(data, "com.yandex.authsdk.EXTRA_TOKEN", LoginToken::class.java) as LoginToken?
                        if (token != null) AuthSuccess(token) else AuthCancelled
                    }
                } else AuthCancelled

                // Success sends the token string to Dart; failure and cancel map to error codes
                // FAILED and CANCELED.
                when (val r = sdkResult) {
                    is AuthSuccess -> result.success(r.token.value)
                    is AuthFailure -> result.error("FAILED", r.exception.message, null)
                    AuthCancelled -> result.error("CANCELED", null, null)
                }
            }

            else -> {
                if (requestCode == vpnPermissionRequestCode) {
                    val result = pendingResult ?: return
                    pendingResult = null
                    val xrayConfig = pendingXrayConfig
                    val datDir = pendingDatDir
                    val tunnelConfig = pendingTunnelConfig
                    // -1 is the value of Activity.RESULT_OK.
                    if (resultCode == -1) {
                        if (xrayConfig != null && datDir != null && tunnelConfig != null) {
                            startVpnService(
                                xrayConfig,
                                datDir,
                                tunnelConfig,
                                pendingServerName ?: "",
                                excludedPackages,
                                pendingKillSwitch
                            )
                            result.success(null)
                        } else {
                            result.error("STATE_LOST", "VPN start parameters lost", null)
                        }
                    } else {
                        result.error("PERMISSION_DENIED", "VPN permission denied", null)
                    }
                    // Cleared whatever the outcome, so the next start request begins with no stale
                    // parameters.
                    pendingXrayConfig = null
                    pendingDatDir = null
                    pendingTunnelConfig = null
                    pendingServerName = null
                    excludedPackages = ArrayList()
                    pendingKillSwitch = false
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Registers the VPN method and state channels, the auth and installer channels, and the
     * sign-in plugin on the engine's messenger.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor
        MethodChannel(messenger, vpnChannelName).setMethodCallHandler(MethodCallDispatcher(6, this))
        EventChannel(messenger, vpnStateChannelName).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })
        MethodChannel(messenger, "com.quatetix.aurora/auth").setMethodCallHandler(MethodCallDispatcher(3, pluginResultHandler))
        MethodChannel(messenger, "com.quatetix.aurora/installer").setMethodCallHandler(MethodCallDispatcher(4, ApkInstaller(this)))
        flutterEngine.plugins.add(SignInPlugin())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = android.content.IntentFilter("com.quatetix.aurora.VPN_STATE")
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // the app reach it; older versions lack this flag.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(vpnStateReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(vpnStateReceiver, filter)
        }
    }

    override fun onDestroy() {
        // Wrapped because unregisterReceiver throws if the receiver is not registered.
        runCatching { unregisterReceiver(vpnStateReceiver) }
        activityScope.cancel()
        super.onDestroy()
    }

    /**
     * Starts the Xray-core VPN service directly.
     * Assumes VPN permission has already been granted.
     */
    fun startVpnService(
        xrayConfigJson: String,
        datDir: String,
        tunnelConfigPath: String,
        serverName: String,
        excludedPackages: ArrayList<String>,
        killSwitch: Boolean
    ) {
        // The start parameters travel as intent extras under these string keys, with the action
        // naming a start request.
        val intent = Intent(this, AuroraVpnService::class.java).apply {
            action = "com.quatetix.aurora.VPN_START"
            putExtra("xray_config_json", xrayConfigJson)
            putExtra("dat_dir", datDir)
            putExtra("tunnel_config_path", tunnelConfigPath)
            putExtra("server_name", serverName)
            putStringArrayListExtra("excluded_packages", excludedPackages)
            putExtra("kill_switch", killSwitch)
        }
        startService(intent)
    }
}
