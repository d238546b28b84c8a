/*
 * Runs a PingRunner on the IO dispatcher with the given configs, tags, data directory, port and
 * proxy credentials, then reports its result to the Flutter channel as an Int.
 */
package app.ping

import com.quatetix.aurora.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingResultRunner(
    callback: MethodChannel.Result,
    activity: MainActivity,
    configs: List<String>,
    tags: List<String>,
    datDir: String,
    port: Int,
    proxyAuth: String
) : suspend (CoroutineScope) -> Unit {
    private val callback: MethodChannel.Result
    private val activity: MainActivity
    private val configs: List<String>
    private val tags: List<String>
    private val datDir: String
    private val port: Int
    private val proxyAuth: String

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // The untyped result is cast to Number, so a non-numeric result throws ClassCastException
        // before the channel is answered. toInt then truncates any fraction.
        val result = withContext(Dispatchers.IO) {
            val runner = PingRunner(activity, configs, tags, datDir, port, proxyAuth)
            runner.run()
        } as Number
        callback.success(result.toInt())
    }

    init {
        this.callback = callback
        this.activity = activity
        this.configs = configs
        this.tags = tags
        this.datDir = datDir
        this.port = port
        this.proxyAuth = proxyAuth
    }
}
