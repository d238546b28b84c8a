/*
 * Holds the arguments for one latency measurement and, when run, hands them to
 * MainActivity.measurePingLatency, returning its result.
 */
package app.ping

import com.quatetix.aurora.MainActivity

class PingRunner(
    activity: MainActivity,
    configs: List<String>,
    tags: List<String>,
    datDir: String,
    port: Int,
    proxyAuth: String
) {
    /**
     * These are assigned in the init block below run. Init blocks execute during construction, so
     * their position in the class does not matter.
     */
    private val activity: MainActivity
    private val configs: List<String>
    private val tags: List<String>
    private val datDir: String
    private val port: Int
    private val proxyAuth: String
    /**
     * datDir is kept but not forwarded to measurePingLatency, and the result is returned
     * untyped.
     */
    suspend fun run(): Any {
        return MainActivity.measurePingLatency(activity, configs, tags, port, proxyAuth)
    }

    init {
        this.activity = activity
        this.configs = configs
        this.tags = tags
        this.datDir = datDir
        this.port = port
        this.proxyAuth = proxyAuth
    }
}
