/*
 * Starts PingVpnService, waits briefly for its static instance, picks an underlying network, and
 * registers a SocketProtector built from both with LibXray as the dialer controller. Once that is
 * done, it answers the Flutter channel result with null. The object is itself a suspend function
 * of a CoroutineScope, and invoke just forwards to run.
 */
package app.ping

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.quatetix.aurora.MainActivity
import com.quatetix.aurora.PingVpnService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import libXray.LibXray

class DialerNetworkBinder(
    activity: MainActivity,
    callback: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {
    private val activity: MainActivity
    private val callback: MethodChannel.Result

    init {
        this.activity = activity
        this.callback = callback
    }

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        activity.startService(Intent(activity, PingVpnService::class.java))

        // Wait up to one second for the service to be ready
        var waited = 0
        // Polls in 50 ms steps, so at most 20 checks. If the instance is still null after that,
        // svc below is null and is passed on as is.
        while (PingVpnService.instance == null && waited < 1000) {
            delay(50)
            waited += 50
        }

        // Find the first validated non-VPN network with internet access
        val svc = PingVpnService.instance
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        var underlying: Network? = null
        // Takes the first network, in getAllNetworks order, that passes all three checks. If none
        // passes, underlying stays null.
        for (network in cm.getAllNetworks()) {
            val caps = cm.getNetworkCapabilities(network) ?: continue
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            ) {
                underlying = network
                break
            }
        }

        val protector = SocketProtector(underlying, activity, svc)
        LibXray.registerDialerController(protector)
        callback.success(null)
    }
}
